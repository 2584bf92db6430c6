package com.melnolin.dl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melnolin.ActRoot;
import com.melnolin.core.OMService2;
import com.melnolin.core.play.OMService;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeDlTest {
    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20);}
    }
    @Test
    public void probe() throws Exception {
        final Thread main = Thread.currentThread();
        Thread w = new Thread(() -> { try { Thread.sleep(60000);} catch (Exception e) {}
            for (StackTraceElement e : main.getStackTrace()) System.out.println("  at " + e);
            Runtime.getRuntime().halt(3); });
        w.setDaemon(true); w.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.melnolin.player.PlayService").setPackage(app.getPackageName());
        OMService service = Robolectric.buildService(OMService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OMService.class), service.onBind(bind));
        UrlRedirector.setHosts(StubServer.hostsSetting(StubServer.start(0)));
        ActRoot a = Robolectric.buildActivity(ActRoot.class).setup().get();
        idle(20);
        System.out.println("CONNECTED " + OMService2.getInstance().isConnected());
        System.out.println("MGR " + DownloadManagerHelper.getInstance().getManager());
        DbTable song = new DbTable("infosong");
        song.setValue("songid", "1001"); song.setValue("songname", "晨光"); song.setValue("status", "1");
        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song);
        for (int i = 0; i < 50; i++) {
            idle(1);
            System.out.println("ALL " + DownloadManagerHelper.getTaskList().size() + " DONE " + DownloadManagerHelper.getDownloadTasks().size());
            for (DownloadTask t : DownloadManagerHelper.getTaskList()) System.out.println("  t " + t.getRetryCount() + " " + t.getResource().getPath() + " " + t.getResource().getSize() + "/" + t.getResource().getLen());
            if (DownloadManagerHelper.getDownloadTasks().size() > 0) break;
        }
        for (DownloadTask t : DownloadManagerHelper.getDownloadTasks()) System.out.println("  d " + t.getRetryCount() + " " + t.getResource().getPath() + " " + t.getResource().getSize() + "/" + t.getResource().getLen() + " " + new java.io.File(t.getResource().getPath()).length());
    }
}
