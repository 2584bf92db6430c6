package com.melnolin.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.stubserver.StubServer;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeCoreTest {
    @Test
    public void probe() throws Exception {
        System.setProperty("melnolin.hosts", StubServer.hostsSetting(StubServer.start(0)));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("EXT " + Environment.getExternalStorageDirectory() + " " + Environment.getExternalStorageState());
        ActRoot a = Robolectric.buildActivity(ActRoot.class).setup().get();
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20);}
        System.out.println("CONNECTED " + OMService2.getInstance().isConnected() + " bound " + Tool_PlayCtrl.getInstance().isServiceBound());
        System.out.println("DIR " + OMApplication.getInstance().getDirectoryManager());
    }
}
