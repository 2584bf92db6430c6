/*
 * Checks how TweiboAddStatusHandler turns a posting response into one boolean. onSuccess(int,
 * JSONObject) and onFailure both end in onSuccess(boolean), which appends to heard so that all
 * outcomes can be compared in order at once.
 */
package com.melnolin.library.weibo.tqq.io;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** A status is sent when "ret" is 0; anything else, and no answer, is told as not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TweiboAddStatusHandlerTest {

    private final StringBuilder heard = new StringBuilder();

    private final TweiboAddStatusHandler handler = new TweiboAddStatusHandler() {
        @Override
        public void onSuccess(boolean success) {
            heard.append(success).append(' ');
        }
    };

    @Test
    public void onlyRetZeroIsSent() throws Exception {
        handler.onSuccess(200, new JSONObject("{\"ret\":0,\"msg\":\"ok\"}"));
        // A non-zero ret, and a body with no ret at all, both count as not sent.
        handler.onSuccess(200, new JSONObject("{\"ret\":3,\"msg\":\"error\",\"errcode\":4}"));
        handler.onSuccess(200, new JSONObject("{}"));
        // A failed request with no body also reports false rather than raising a separate error.
        handler.onFailure(new IOException("no answer"), null);

        assertEquals("true false false false ", heard.toString());
    }
}
