/*
 * Prepares each Robolectric test's application before OMApplication's own onCreate runs. It resets
 * the app's singletons, starts the StubServer once per run and sets up the SD card, media store
 * and media player. It also binds the play service for real. The order in onCreate matters, since
 * later steps and super.onCreate read what earlier ones set. afterTest ends the two things that
 * outlive a test's application: the created play service and the task executor's threads.
 */
package com.melnolin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.provider.MediaStore;

import com.melnolin.core.OMService2;
import com.melnolin.core.play.CacheManager;
import com.melnolin.core.play.OMService;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.OmDatabaseHelper;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.sdl_session.DownloadSessionManager;
import com.melnolin.stubmedia.MediaStoreStandIn;
import com.melnolin.stubserver.StubServer;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.TaskScheduler;
import com.melnolin.tool.Tool_PlayCtrl;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

/**
 * Robolectric runs every test with this in place of OMApplication (its name is "Test" and the
 * manifest's application class). It gives the app what Android's system gives it and the host
 * lacks: a mounted SD card, the media store (MediaStoreStandIn), a media player that knows a
 * file's length, the online service (the stand-in, named by the setting the app reads at start)
 * and a real binding of the play service: Robolectric hands bindService a null binder unless one
 * is set, and OMApplication binds again on a null binder without end.
 * Robolectric makes it anew for each test, with a new data folder, while the app's classes and
 * their singletons stay loaded: those holding the app's state begin afresh here, as in a new
 * process, and the play service and the timed tasks stop with the test.
 */
public class TestOMApplication extends OMApplication implements TestLifecycleApplication {

    /**
     * Created in onCreate and destroyed in afterTest; its binder is what bindService hands the
     * app.
     */
    private ServiceController<OMService> playService;

    @Override
    public void onCreate() {
        // the new folder's settings, read by Tool_PlayCtrl's constructor
        PrefsStore.getInstance().init(this);
        // These classes get a new object in their static instance field; the next ones have it set
        // to null, as does DatabaseManager's helper, so no object built on an earlier test's data
        // folder is kept.
        for (Class<?> c : new Class<?>[] {TaskScheduler.class, DeviceParams.class, OMService2.class,
                Tool_PlayCtrl.class, DownloadManagerHelper.class, NetworkMonitor.class}) {
            ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
        }
        for (Class<?> c : new Class<?>[] {OmDatabaseHelper.class, CacheManager.class, DownloadSessionManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(DatabaseManager.class, "helper", null);
        ReflectionHelpers.setStaticField(UIEventBus.class, "_this", ReflectionHelpers.callConstructor(UIEventBus.class));
        ParamStack.clear();

        // Set only when absent, so the first test starts the server with 0 and later tests, or a
        // run that sets the property itself, reuse that setting.
        if (System.getProperty("melnolin.hosts") == null) {
            try {
                System.setProperty("melnolin.hosts", StubServer.hostsSetting(StubServer.start(0)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Media info is given only for files that exist; a missing path gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(pathOf(source));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(MediaStoreStandIn.durationOf(file), 0) : null;
        });
        // made before OMApplication binds it: creating a service runs the main looper
        playService = Robolectric.buildService(OMService.class).create();
        // Any bindService for the OMService component gets the binder from this service's
        // onBind(null).
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, OMService.class),
                playService.get().onBind(null));
        // Called last, so OMApplication starts with all of the above in place.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // shutdownNow interrupts running tasks and drops queued ones, so no timed task from this
        // test runs into the next.
        playService.destroy();
        ((ExecutorService) ReflectionHelpers.getField(TaskScheduler.getInstance(), "executor")).shutdownNow();
    }

    private static String pathOf(DataSource source) {
        try {
            // DataSource keeps its path in the private field dataSource, read by reflection; a
            // missing field becomes an IllegalStateException.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
