/*
 * Helpers that drive the app through Robolectric for playback tests. card copies audio files onto
 * external storage, start launches ActRoot, and scan fills the local library. The waits move the
 * main looper's clock forward in small slices. Every wait goes through step, which idles the
 * looper for a slice of simulated time and then sleeps 5 ms of real time, so worker threads can
 * post their results back to the main thread.
 */
package com.melnolin.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.melnolin.ActRoot;
import com.melnolin.framework.database.DbTable;
import com.melnolin.local.LocalSongManager;
import com.melnolin.tool.Tool_PlayCtrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app started as the launcher starts it, with songs of the stand-in's catalogue on the card.
 * The service's threads run in real time while the main looper's clock is moved by hand.
 */
public final class PlayerHost {

    /** Copies stubs/data/audio/ID.mp3 for each id into a folder of the card. */
    public static File card(String folder, String... ids) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        for (String id : ids) {
            // Files.copy is called without REPLACE_EXISTING, so copying an id that is already in
            // the folder throws FileAlreadyExistsException.
            Files.copy(new File("stubs/data/audio/" + id + ".mp3").toPath(), new File(dir, id + ".mp3").toPath());
        }
        return dir;
    }

    /** Starts ActRoot and waits for its main UI and the bound play service. */
    public static ActRoot start() {
        ActRoot root = Robolectric.buildActivity(ActRoot.class).setup().windowFocusChanged(true).get();
        // Two checks must hold before start returns: the service singleton reports a connection,
        // and the start image has been hidden.
        until(() -> OMService2.getInstance().isConnected() && root.findViewById(com.melnolin.R.id.id_iv_start).getVisibility() == View.INVISIBLE);
        // Gives work posted during startup another 200 ms of looper time, in four steps, before
        // the test goes on.
        run(200);
        return root;
    }

    /** Scans the whole card as the scan page does; the local songs in the media store's title order. */
    public static DbTable[] scan(Context context) {
        LocalSongManager.refreshLocalLibrary(context, null);
        return LocalSongManager.getLocalSongs();
    }

    /** Moves the main looper's clock on by ms, in steps that let the service's threads answer. */
    public static void run(long ms) {
        // Steps are always 50 ms, so the clock moves by ms rounded up to a multiple of 50. For
        // example, run(70) takes two steps, which is 100 ms.
        for (long t = 0; t < ms; t += 50) {
            step(50);
        }
    }

    /** Runs until the condition holds, failing after 20 s of the looper's clock. */
    public static void until(BooleanSupplier condition) {
        // The condition is checked before each of at most 1000 steps of 20 ms.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            step(20);
        }
        // The condition is checked once more after the loop, so reaching the limit fails the test
        // with an assertion error.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the song the player was last given plays (prepared and started). */
    public static void untilPlaying() {
        until(() -> Tool_PlayCtrl.getInstance().getStatusCode() == 2 && OMService2.getInstance().isPlaying());
    }

    /** The next service started with this class, or null. */
    public static Intent startedService(Class<?> service) {
        Intent intent;
        // getNextStartedService removes each intent it returns, so intents for other classes
        // skipped here are gone for later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
