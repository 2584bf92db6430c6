/*
 * Feeds QzoneOpenIdHandler raw response text and records which callback it reached in heard,
 * prefixed so that success and failure can be told apart. The body is JSON wrapped in "callback(
 * ... );" with trailing text.
 */
package com.melnolin.library.weibo.qzone;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The open id comes wrapped in a callback; an answer without one is a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QzoneOpenIdHandlerTest {

    private String heard;

    private final QzoneOpenIdHandler handler = new QzoneOpenIdHandler() {
        @Override
        public void onSuccess(String openId) {
            heard = "openid:" + openId;
        }

        @Override
        public void onFailure(Throwable error, String content) {
            heard = "failure:" + content;
        }
    };

    @Test
    public void openIdIsReadFromTheCallback() {
        // onSuccess(int, String) unwraps the callback and passes only the openid on to
        // onSuccess(String); client_id plays no part.
        handler.onSuccess(200, "callback( {\"client_id\":\"YOUR_QZONE_APP_ID\",\"openid\":\"qopenid\"} );\n");
        assertEquals("openid:qopenid", heard);

        String refused = "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );";
        // A 200 response whose JSON has no openid goes to onFailure, with the whole body as
        // content.
        handler.onSuccess(200, refused);
        assertEquals("failure:" + refused, heard);
    }
}
