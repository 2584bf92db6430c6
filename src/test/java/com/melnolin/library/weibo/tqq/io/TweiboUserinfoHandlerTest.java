/*
 * Feeds a TweiboUserinfoHandler two parsed answers in a row through onSuccess(int, JSONObject).
 * Each typed callback appends to one shared StringBuilder, so a single string compare checks both
 * which callbacks ran and their order.
 */
package com.melnolin.library.weibo.tqq.io;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melnolin.library.weibo.tqq.io.model.TweiboUserinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user's info arrives when "ret" is 0; an error answer is told as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TweiboUserinfoHandlerTest {

    private final StringBuilder heard = new StringBuilder();

    private final TweiboUserinfoHandler handler = new TweiboUserinfoHandler() {
        @Override
        public void onSuccess(TweiboUserinfo data) {
            heard.append(data.name).append(' ');
        }

        @Override
        public void onFailure(Throwable error, String content) {
            heard.append("failed ");
        }
    };

    @Test
    public void anErrorAnswerIsAFailure() throws Exception {
        handler.onSuccess(200, new JSONObject("{\"ret\":0,\"data\":{\"name\":\"reed\"}}"));
        // Both answers carry HTTP status 200, so only the nonzero ret makes this one an error.
        handler.onSuccess(200, new JSONObject("{\"ret\":3,\"msg\":\"check sign error\"}"));

        assertEquals("reed failed ", heard.toString());
    }
}
