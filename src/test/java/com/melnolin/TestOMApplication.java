package com.melnolin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.provider.MediaStore;

import com.melnolin.core.play.OMService;
import com.melnolin.stubmedia.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric runs every test with this in place of OMApplication (its name is "Test" and the
 * manifest's application class). It gives the app what Android's system gives it and the host
 * lacks: a mounted SD card, the media store (MediaStoreStandIn), a media player that knows a
 * file's length, and a real binding of the play service: Robolectric hands bindService a null
 * binder unless one is set, and OMApplication binds again on a null binder without end.
 */
public class TestOMApplication extends OMApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(pathOf(source));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(MediaStoreStandIn.durationOf(file), 0) : null;
        });
        super.onCreate();
        OMService service = Robolectric.buildService(OMService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, OMService.class), service.onBind(null));
    }

    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
