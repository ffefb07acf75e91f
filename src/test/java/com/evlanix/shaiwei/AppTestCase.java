package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlanix.android.gui.ProgressWindow;
import com.evlanix.http.utils.OkHttpUtil;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandinServer;

/**
 * Starts the app as Android would, against the server stand-in, which runs once for the whole
 * test run on the port that the pom gives the app (shaiwei.backend). The stand-in keeps its data
 * across tests: each test makes its own users (newPhone()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final StandinServer server;
    private static final AtomicLong phones = new AtomicLong(System.nanoTime() % 100000000L);

    static {
        try {
            String backend = System.getProperty("shaiwei.backend");
            server = new StandinServer(Integer.parseInt(backend.substring(backend.indexOf(':') + 1))).start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() {
        // the stand-in answers only once the activity is up, as a slow network would: a reply
        // handled in the middle of setup() would open the app's dialogs over an activity not yet shown
        synchronized (server) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        return controller.get();
    }

    /**
     * A request still running when a test ends would go on in the next test, whose app starts
     * without the http client it uses; so a test ends once the client has been quiet a while.
     */
    @After
    public void letRunningRequestsEnd() throws InterruptedException {
        OkHttpClient client = OkHttpUtil.getOkClient();
        for (int quiet = 0, i = 0; client != null && quiet < 3 && i < 500; i++) {
            quiet = client.dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until done, while the app's background work goes on. */
    protected void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + ", page " + page());
    }

    /** The page PageActivity shows. */
    protected Fragment page() {
        return controller.get().getFragmentManager().findFragmentById(com.evlanix.android.R.id.container);
    }

    /**
     * A modal dialog (BlockDialog.doModal) keeps the UI thread in its own loop until it ends:
     * arrange, before the step that shows it, what to do with the next dialog that shows.
     */
    protected static void whenDialogShows(Consumer<Dialog> action) {
        final Dialog[] before = {ShadowDialog.getLatestDialog()};
        final long deadline = System.currentTimeMillis() + 120000;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            /** False when this is another dialog than the one the action answers (a view it needs is missing). */
            private boolean answer(Dialog dialog) {
                try {
                    action.accept(dialog);
                    return true;
                } catch (NullPointerException otherDialog) {
                    return false;
                }
            }

            @Override
            public void run() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != before[0] && dialog.isShowing() && !(dialog instanceof ProgressWindow)) {
                    if (answer(dialog)) {
                        return;
                    }
                    before[0] = dialog;
                }
                if (System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    main.post(this);
                }
            }
        });
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
    }

    /** Starts the app and logs in through its login page; ends on the main page. */
    protected MainActivity launchLoggedIn(User user) {
        MainActivity activity = launch();
        idleUntil("the login page", () -> page() instanceof LoginPage);
        View login = page().getView();
        type(login, R.id.account_name_editor, user.phone);
        type(login, R.id.password_editor, user.password);
        click(login, R.id.sign_in_button);
        idleUntil("the main page", () -> page() instanceof MainPage);
        return activity;
    }

    /** A user of the stand-in, registered by SMS code and logged in, acting as the app would call it. */
    protected static class User {
        public final String phone;
        public final String password;
        public final int id;
        private final List<Cookie> cookies = new ArrayList<>();
        private final OkHttpClient http = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> received) {
                for (Cookie cookie : received) {
                    cookies.removeIf(old -> old.name().equals(cookie.name()));
                    cookies.add(cookie);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        public User(String phone, String password) {
            this.phone = phone;
            this.password = password;
            call("smsauth/codesend", "sms_phone_number", phone, "sms_auth_type", "Registration");
            id = call("user/account/submit_register", "keep_login", "7776000", "password", password,
                    "sms_auth_code", server.lastSmsCode(phone)).getJSONObject("result").getIntValue("id");
        }

        /** GET path?name=value&... on the stand-in; the envelope must say code 0. */
        public JSONObject call(String path, String... params) {
            HttpUrl.Builder url = HttpUrl.get("http://" + System.getProperty("shaiwei.backend") + "/" + path).newBuilder();
            for (int i = 0; i < params.length; i += 2) {
                url.addQueryParameter(params[i], params[i + 1]);
            }
            try (Response response = http.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                JSONObject envelope = JSON.parseObject(response.body().string());
                assertEquals(path + ": " + envelope, 0, envelope.getIntValue("code"));
                return envelope;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
