/*
 * Runs the app's account flows end to end through the UI against a test backend: logging in,
 * registering with an SMS code, resetting and changing the password, logging out and sending a
 * suggestion. Helpers from AppTestCase launch the activity, type and click into page views, pump
 * the looper until a condition holds and handle the next dialog. tapIconDialog must be armed
 * before the action that shows the dialog; it records the dialog's title in shown, which is how
 * refusals and confirmations are asserted in order. Drawer rows are chosen by packed list
 * position, and the Settings group must be expanded before one of its children can be chosen.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.page.DrawerPageActivity.DrawGravity;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.http.cookie.CookieSaveHelper;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.gui.page.ModifyPasswordPage;
import com.evlanix.shaiwei.gui.page.RegisterPage;
import com.evlanix.shaiwei.gui.page.ResetPasswdPage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.Test;

public class AccountJobsTest extends AppTestCase {
	/** Rows of the left drawer: the groups Settings and Suggestion, Settings' children. */
	private static final long SETTINGS = ExpandableListView.getPackedPositionForGroup(1),
			SUGGESTION = ExpandableListView.getPackedPositionForGroup(2),
			MODIFY_PASSWORD = ExpandableListView.getPackedPositionForChild(1, 0),
			LOG_OUT = ExpandableListView.getPackedPositionForChild(1, 1);

	/**
	 * Titles of icon dialogs seen so far in the test, in the order they appeared.
	 */
	private final List<String> shown = new ArrayList<>();

	/** Notes the text of the next icon dialog and taps it away. */
	private void tapIconDialog() {
		whenDialogShows(d -> {
			shown.add(((TextView) d.findViewById(com.evlanix.android.R.id.title_text_view)).getText().toString());
			// Tapping the decor view dismisses the dialog, letting the flow continue.
			d.getWindow().getDecorView().performClick();
		});
	}

	private View onLoginPage() {
		launch();
		// The app may show other pages first, so this waits until the current page is the login
		// page.
		idleUntil("the login page", () -> page() instanceof LoginPage);
		return page().getView();
	}

	private void logIn(View login, String phone, String password) {
		type(login, R.id.account_name_editor, phone);
		type(login, R.id.password_editor, password);
		click(login, R.id.sign_in_button);
	}

	private ExpandableListView leftDrawer(MainActivity activity) {
		activity.getDrawerController().openDrawer(DrawGravity.LEFT);
		// The drawer's first child is taken to be its expandable menu list.
		ViewGroup drawer = activity.findViewById(com.evlanix.android.R.id.left_meneu_drawer);
		return (ExpandableListView) drawer.getChildAt(0);
	}

	private void choose(ExpandableListView menu, long row) {
		// The packed position is turned into a flat row first; a child only has a row once its
		// group is expanded. Idling lets the click's handling run.
		menu.performItemClick(null, menu.getFlatListPosition(row), row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logIn() {
		// User sets up an account with this password, whereas unknown is only a fresh number.
		User user = new User(newPhone(), "secret1");
		String unknown = newPhone();
		User disabled = new User(newPhone(), "secret1");
		server.setDisabled(disabled.phone, true);
		View login = onLoginPage();

		String[][] refused = {{user.phone, "wrong-1"}, {unknown, "secret1"}, {disabled.phone, "secret1"}};
		for (int i = 0; i < refused.length; i++) {
			// A final copy of the loop count is needed for the lambda and gives the number of
			// refusals expected so far.
			final int count = i + 1;
			// A handler is armed before each attempt, as each one shows its own dialog.
			tapIconDialog();
			logIn(login, refused[i][0], refused[i][1]);
			idleUntil("the refusal", () -> shown.size() == count);
		}
		// The refusals: wrong password, unregistered number, disabled account.
		assertEquals("[密码错误, 该手机号未注册, 该账号已被停用]", shown.toString());
		assertTrue(page() instanceof LoginPage);

		logIn(login, user.phone, "secret1");
		idleUntil("the main page", () -> page() instanceof MainPage);
		// After login the account's phone number is kept as the device's own number.
		assertEquals(user.phone, new ContactInfoManager(controller.get()).getSelfPhoneNumber());
	}

	@Test
	public void registerBySmsCode() {
		User taken = new User(newPhone(), "secret1");
		String phone = newPhone();
		onLoginPage();
		// The action bar's right button leads to registration.
		click(controller.get().getActionBar().getCustomView(), com.evlanix.android.R.id.action_bar_right_button);
		idleUntil("the register page", () -> page() instanceof RegisterPage);
		View register = page().getView();
		assertEquals("显示密码", text(register, R.id.show_password_checkbox));

		// Two dialogs are expected from asking a code for a number already taken; only the first
		// title is checked.
		tapIconDialog();
		tapIconDialog();
		type(register, R.id.account_name_editor, taken.phone);
		click(register, R.id.get_auth_code_botton);
		idleUntil("the refusal", () -> shown.size() == 2);
		assertEquals("该手机号已注册", shown.get(0));

		type(register, R.id.account_name_editor, phone);
		Button getCode = register.findViewById(R.id.get_auth_code_botton);
		assertTrue(getCode.isEnabled());
		click(register, R.id.get_auth_code_botton);
		idleUntil("the countdown", () -> !getCode.isEnabled());
		// The countdown starts at 60, and may already have ticked once when this is read.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(60|59)秒后可重新获取"));

		tapIconDialog();
		// Picks a code sure to differ from the one the server last sent.
		type(register, R.id.auth_code_editor, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
		type(register, R.id.password_editor, "secret1");
		click(register, R.id.sign_in_button);
		idleUntil("the refusal", () -> shown.size() == 3);
		assertEquals("验证码错误", shown.get(2));

		type(register, R.id.auth_code_editor, server.lastSmsCode(phone));
		click(register, R.id.sign_in_button);
		idleUntil("the main page", () -> page() instanceof MainPage);
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		User user = new User(newPhone(), "secret1");
		click(onLoginPage(), R.id.reset_password_button);
		idleUntil("the reset page", () -> page() instanceof ResetPasswdPage);
		View reset = page().getView();
		type(reset, R.id.account_name_editor, user.phone);
		click(reset, R.id.get_auth_code_botton);
		// Waits both for the server to have sent a code and for the button to be disabled by its
		// countdown.
		idleUntil("the code", () -> server.lastSmsCode(user.phone) != null
				&& !reset.findViewById(R.id.get_auth_code_botton).isEnabled());
		type(reset, R.id.auth_code_editor, server.lastSmsCode(user.phone));
		type(reset, R.id.password_editor, "secret2");
		tapIconDialog();
		click(reset, R.id.sign_in_button);
		idleUntil("the main page", () -> page() instanceof MainPage);
		assertEquals("[密码已修改]", shown.toString());
		// Calls the backend with the new password, checking the change there and not only in the
		// UI.
		user.call("user/account/auth", "login_name", user.phone, "password", "secret2");
	}

	@Test
	public void changePasswordFromTheDrawer() {
		User user = new User(newPhone(), "secret1");
		MainActivity activity = launchLoggedIn(user);
		ExpandableListView menu = leftDrawer(activity);
		// Expands Settings so its Modify Password child has a row to click.
		choose(menu, SETTINGS);
		choose(menu, MODIFY_PASSWORD);
		idleUntil("the password page", () -> page() instanceof ModifyPasswordPage);
		View modify = page().getView();
		type(modify, R.id.oldPasswd, "wrong-1");
		type(modify, R.id.newPasswd, "secret2");
		type(modify, R.id.confirmNewPasswd, "secret2");
		tapIconDialog();
		click(modify, R.id.confrimBtn);
		idleUntil("the refusal", () -> shown.size() == 1);

		type(modify, R.id.oldPasswd, "secret1");
		tapIconDialog();
		click(modify, R.id.confrimBtn);
		idleUntil("the main page", () -> page() instanceof MainPage);
		assertEquals("[密码错误, 密码已修改]", shown.toString());
		user.call("user/account/auth", "login_name", user.phone, "password", "secret2");
	}

	@Test
	public void logOutFromTheDrawer() {
		MainActivity activity = launchLoggedIn(new User(newPhone(), "secret1"));
		// Push is enabled once logged in, which makes the disabled check after logout meaningful.
		assertTrue(PushManager.isPushEnabled(activity));
		ExpandableListView menu = leftDrawer(activity);
		choose(menu, SETTINGS);
		// Accepts the logout confirmation through its positive button.
		whenDialogShows(d -> click(d.getWindow().getDecorView(), com.evlanix.android.R.id.msg_dlg_positive_button));
		choose(menu, LOG_OUT);
		idleUntil("the login page", () -> page() instanceof LoginPage);
		// Logout has to leave no cookies for the backend host in the OkHttp cookie store.
		assertTrue(CookieSaveHelper.getInstance(activity).getCookies(
				HttpUrl.get("http://" + System.getProperty("shaiwei.backend") + "/")).isEmpty());
		assertFalse(PushManager.isPushEnabled(activity));

		// Destroying the activity and launching again must land on the login page, so the logout
		// outlives the activity.
		controller.pause().stop().destroy();
		onLoginPage();
	}

	@Test
	public void sendSuggestionFromTheDrawer() {
		MainActivity activity = launchLoggedIn(new User(newPhone(), "secret1"));
		// newPhone makes the text unique, so finding it on the server proves this test sent it.
		String text = "more noodles " + newPhone();
		List<CharSequence> errors = new ArrayList<>();
		// Inside the suggestion dialog, confirms once while empty to record the field error, then
		// fills in the text, arms the thanks dialog and confirms again.
		whenDialogShows(d -> {
			EditText edit = d.findViewById(R.id.suggestion_edit_text);
			d.findViewById(R.id.confirm_button).performClick();
			errors.add(edit.getError());
			edit.setText(text);
			tapIconDialog();
			d.findViewById(R.id.confirm_button).performClick();
		});
		choose(leftDrawer(activity), SUGGESTION);
		idleUntil("the thanks", () -> shown.size() == 1);
		// Confirming the empty field sets the error "此项不能为空" on it.
		assertEquals("[此项不能为空]", errors.toString());
		assertTrue(shown.get(0), shown.get(0).startsWith("提交成功"));
		assertTrue(server.suggestions().contains(text));
	}
}
