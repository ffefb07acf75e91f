/*
 * Checks that the update check service sends its GET through the shared HTTP layer and delivers
 * the reply parsed as an envelope whose result is a CheckUpdateResult. The stubbed layer answers
 * every GET with one fixed JSON reply and throws on posts. The test subscribes, then waits for the
 * delivery on the main looper.
 */
package com.evlanix.shaiwei.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.http.utils.IAsyncHttp;
import com.evlanix.shaiwei.http.services.CheckUpdateService;
import com.evlanix.shaiwei.model.CheckUpdateResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateServiceTest {

    @Test
    public void theReplyIsParsedIntoTheServicesGenericType() throws Exception {
        HttpHelper.init(new IAsyncHttp() {
            @Override
            public Observable<Response> getAsync(String url) {
                return Observable.just(new Response.Builder()
                        .request(new Request.Builder().url(url).build())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"code\":0,\"message\":\"ok\",\"result\":{\"latest_version\":9,\"required_version\":7}}"))
                        .build());
            }

            @Override
            public Observable<Response> postAsync(String url, String bodyString) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Observable<Response> postAsync(String url, Object bodyObject) {
                throw new UnsupportedOperationException();
            }
        });
        // Each result the observable emits is added here, and the wait below ends when the first
        // one arrives.
        List<HttpResult<CommonHttpResult<CheckUpdateResult>>> got = new ArrayList<>();
        CheckUpdateService.checkUpdate().subscribe(got::add);
        // Runs at most 500 rounds of 10 ms, about five seconds, each idling the main looper so
        // that a delivery posted to it can run.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // response is the envelope and getResult is its parsed result, which holds 9 and 7 from
        // the reply.
        CheckUpdateResult result = got.get(0).response.getResult();
        assertEquals(9, result.getLatest_version());
        assertEquals(7, result.getRequired_version());
    }
}
