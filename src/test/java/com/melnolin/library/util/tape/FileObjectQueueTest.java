/*
 * Checks that FileObjectQueue, holding strings serialized through SerializedConverter, keeps its
 * entries across reopening in first-in first-out order. Removing from an empty queue must throw,
 * and a newly set listener must first be told of the entries already queued. Each test uses its
 * own file under a temporary folder, so queues never share state.
 */
package com.melnolin.library.util.tape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class FileObjectQueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileObjectQueue<String> open(File file) throws Exception {
        return new FileObjectQueue<String>(file, new SerializedConverter<String>());
    }

    @Test
    public void entriesOutliveTheQueueInOrder() throws Exception {
        File file = new File(tmp.getRoot(), "queue");
        FileObjectQueue<String> queue = open(file);
        queue.add("a");
        queue.add("b");
        queue.add("c");
        queue.remove();

        // A second queue over the same file sees what the first wrote: a, b and c, less the
        // removed a.
        FileObjectQueue<String> reopened = open(file);
        assertEquals(2, reopened.size());
        assertEquals("b", reopened.peek());
        reopened.remove();
        assertEquals("c", reopened.peek());
        reopened.remove();
        assertNull(reopened.peek());
        // Emptying the queue leaves its file at 4 bytes rather than deleting it.
        assertEquals(4, file.length());
        reopened.add("d");
        // A fresh queue reads d back, so an add after emptying still reaches the file.
        assertEquals("d", open(file).peek());
    }

    @Test(expected = NoSuchElementException.class)
    public void removeFromEmptyQueueThrows() throws Exception {
        open(new File(tmp.getRoot(), "empty")).remove();
    }

    @Test
    public void listenerGetsEntriesAlreadyQueuedThenChanges() throws Exception {
        FileObjectQueue<String> queue = open(new File(tmp.getRoot(), "listened"));
        queue.add("old");
        final List<String> events = new ArrayList<String>();
        // Setting the listener reports the entry already queued, old, as an add before any later
        // change.
        queue.setListener(new ObjectQueue.Listener<String>() {
            @Override
            public void onAdd(ObjectQueue<String> q, String entry) {
                events.add("add " + entry);
            }

            @Override
            public void onRemove(ObjectQueue<String> q) {
                events.add("remove");
            }
        });
        queue.add("new");
        queue.remove();
        assertEquals("[add old, add new, remove]", events.toString());
    }
}
