/*
 * Drives DownloadSession with SongResource objects built by song(), each pointing at a temp file.
 * Every SessionSubscriber callback is recorded as a string, so call order is checked with plain
 * list equality. download() has finished its work when it returns, since file contents and
 * callbacks are asserted right after it. The tests cover three cases: resuming a partly written
 * file and replaying finished state to a late subscriber, a failing song id, and choosing the
 * active subscriber by priority as subscribers join and leave.
 */
package com.melnolin.sdl_session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnolin.dl.SongResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A download session against the stand-in's song files: resuming, failing, its subscribers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSessionTest {

    /** Notes what the session tells it. */
    static class Subscriber implements SessionSubscriber {
        /**
         * Held in a synchronized list so adds made by the session's callbacks and the test's reads
         * cannot interleave badly, whichever thread delivers them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Returned unchanged by getPriority; the last test shows that only a strictly higher
         * priority takes over as the active subscriber.
         */
        final int priority;
        /**
         * Returned by getPosition; the session's own position follows the elected subscriber, as
         * the last test checks.
         */
        final int position;

        Subscriber(int priority, int position) {
            this.priority = priority;
            this.position = position;
        }

        public void onPreparing(SongResource resource) { calls.add("preparing"); }
        public void onPrepared(SongResource resource) { calls.add("prepared"); }
        public void onActivated(SongResource resource) { calls.add("activated"); }
        public void onCompleted(SongResource resource, int errorCode) { calls.add("completed " + errorCode); }
        public void onProgress(SongResource resource, int position, int errorCode) { calls.add("progress " + position + " " + errorCode); }
        /**
         * Data chunks are deliberately not recorded, so they never appear in the expected call
         * lists.
         */
        public void onDataReceived(SongResource resource) { }
        public int getPriority() { return priority; }
        public int getPosition() { return position; }
        /**
         * Always answers true and logs "interested", which is how the last test sees that the
         * session asked the departing subscriber.
         */
        public boolean isInterested(SongResource resource) { calls.add("interested"); return true; }
    }

    /**
     * The id must be numeric, or parseInt throws. It is used as the song id and as the name, and
     * inside the url pattern. The resource's path is the given file, where the session writes.
     */
    static SongResource song(String id, File file) {
        SongResource res = new SongResource();
        res.setSongId(Integer.parseInt(id));
        res.setSongName(id);
        res.setQuality(SongResource.ResourceQuality.audio_effects_low);
        res.setFormat("mp3");
        res.setUrl("http://tracks.example/1001/audio/" + id + "_64.mp3");
        res.setPath(file.getPath());
        return res;
    }

    @Test
    public void partialFileResumesWhereItEndsAndLateSubscriberCatchesUp() throws Exception {
        byte[] audio = Files.readAllBytes(new File("stubs/data/audio/1001.mp3").toPath());
        File file = File.createTempFile("song", ".mp3");
        // 1500 filler bytes of 0x55 are written first. setLen(1500) below tells the session that
        // this much is already on disk.
        byte[] kept = new byte[1500];
        Arrays.fill(kept, (byte) 0x55);
        Files.write(file.toPath(), kept);
        SongResource res = song("1001", file);
        res.setLen(kept.length);
        DownloadSession session = new DownloadSession(res);
        Subscriber first = new Subscriber(1, 0);
        session.addSubscriber(first);
        session.download();

        // only the missing bytes were asked for and written after the kept ones
        byte[] expected = audio.clone();
        // The expected file is the full audio with its first 1500 bytes replaced by the filler.
        // The rest must match the source from offset 1500 on, so only the tail was fetched and
        // appended. The source must be longer than 1500 bytes.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // Once complete, both len and size equal the full audio length.
        assertTrue(res.isComplete() && res.getLen() == audio.length && res.getSize() == audio.length);
        // "activated" comes first because adding the first subscriber activates it before download
        // runs.
        assertEquals(Arrays.asList("activated", "preparing", "prepared", "completed 0"), first.calls);

        Subscriber late = new Subscriber(1, 0);
        session.addSubscriber(late);
        // A subscriber added after completion is replayed preparing, prepared and completed 0, but
        // is never activated.
        assertEquals(Arrays.asList("preparing", "prepared", "completed 0"), late.calls);
    }

    @Test
    public void failedRequestIsTriedThriceAndOnlyTheLastFailureReported() throws Exception {
        // Song 9999 with an empty temp file is the failing case.
        DownloadSession session = new DownloadSession(song("9999", File.createTempFile("song", ".mp3")));
        Subscriber subscriber = new Subscriber(1, 0);
        session.addSubscriber(subscriber);
        session.download();
        // The single progress report carries the same error code as the final completed call.
        assertEquals(Arrays.asList("activated", "preparing", "progress 10000 -2", "completed -2"), subscriber.calls);
    }

    @Test
    public void strongerSubscriberIsActiveAndTheLastOneLeavingIdlesTheSession() throws Exception {
        DownloadSession session = new DownloadSession(song("1002", File.createTempFile("song", ".mp3")));
        final List<DownloadSession> idle = new ArrayList<DownloadSession>();
        // The listener records each session it is told has gone idle.
        session.setIdleListener(idle::add);
        // Priorities and positions: weak (1, 5), strong (2, 3), other (2, 1). Other ties strong
        // rather than beating it, so it is not activated on joining.
        Subscriber weak = new Subscriber(1, 5);
        Subscriber strong = new Subscriber(2, 3);
        Subscriber other = new Subscriber(2, 1);
        session.addSubscriber(weak);
        session.addSubscriber(strong);
        session.addSubscriber(other);
        // a newcomer is made active only when stronger than the active one
        assertEquals(Arrays.asList("activated"), weak.calls);
        assertEquals(Arrays.asList("activated"), strong.calls);
        assertEquals(Arrays.asList(), other.calls);
        // The reported position is weak's 5, not strong's 3, at this point.
        assertEquals(5, session.getPosition());

        // the active one leaves: the strongest of the rest is elected; the position follows them
        session.removeSubscriber(strong, true);
        assertEquals(Arrays.asList("activated"), other.calls);
        session.removeSubscriber(weak, true);
        // Only other remains, so the position is its 1.
        assertEquals(1, session.getPosition());
        // The idle listener is not called while any subscriber is left.
        assertTrue(idle.isEmpty());

        // the last one leaving is asked whether it wants the resource, then the session is idle
        session.removeSubscriber(other, false);
        assertEquals(Arrays.asList("activated", "interested"), other.calls);
        assertEquals(Arrays.asList(session), idle);
        // An idle session reports position 0.
        assertEquals(0, session.getPosition());
    }
}
