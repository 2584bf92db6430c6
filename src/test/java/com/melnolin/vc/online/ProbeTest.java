package com.melnolin.vc.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnolin.ActRoot;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ProbeApp.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        UrlRedirector.setHosts(StubServer.hostsSetting(StubServer.start(0)));
        ActRoot a = Robolectric.buildActivity(ActRoot.class).setup().get();
        a.onWindowFocusChanged(true);
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20);}
        System.out.println("STACK " + ParamStack.size());
    }
}
