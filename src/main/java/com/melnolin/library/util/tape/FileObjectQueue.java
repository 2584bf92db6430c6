/*
 * Stores a FIFO of converter-serialized entries in one RandomAccessFile opened in rwd mode, so
 * each content write goes synchronously to storage. The head offset in the first four bytes is the
 * only persisted state; size is rebuilt at construction by walking the length prefixes. Space held
 * by removed entries comes back only when the last entry goes, which truncates the file to the
 * header. All public methods synchronize on the queue, and the listener is called after each add
 * or remove.
 */
package com.melnolin.library.util.tape;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;

/**
 * Queue of objects kept in a file, so entries outlive the process. The file starts with the
 * offset of the head entry; each entry is its length followed by the bytes the converter wrote.
 * Removing moves the head offset on, and the file is cut back when the queue runs empty.
 */
public class FileObjectQueue<T> implements ObjectQueue<T> {

  /** Turns entries into bytes and back. */
  public interface Converter<T> {
    T from(byte[] bytes) throws IOException;

    void toStream(T o, OutputStream bytes) throws IOException;
  }

  /**
   * Width of the head offset and of each entry's length prefix, both written as big-endian ints.
   */
  private static final int HEADER_LENGTH = 4;

  private final File file;
  private final RandomAccessFile raf;
  private final Converter<T> converter;
  private long head;
  private int size;
  private Listener<T> listener;

  public FileObjectQueue(File file, Converter<T> converter) throws IOException {
    this.file = file;
    this.converter = converter;
    this.raf = new RandomAccessFile(file, "rwd");
    // A new or too-short file gets a head offset of 4, right after the header.
    if (raf.length() < HEADER_LENGTH) {
      writeHead(HEADER_LENGTH);
    }
    raf.seek(0);
    head = raf.readInt();
    // Counts entries by hopping over length prefixes: with entries of 10 and 6 bytes starting at
    // offset 4, the hops land at 18 and then 28, the file length, so size is 2.
    for (long pos = head; pos < raf.length(); size++) {
      raf.seek(pos);
      pos += HEADER_LENGTH + raf.readInt();
    }
  }

  public synchronized void add(T entry) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      converter.toStream(entry, bytes);
      byte[] data = bytes.toByteArray();
      raf.seek(raf.length());
      raf.writeInt(data.length);
      raf.write(data);
      size++;
    } catch (IOException e) {
      throw new FileException("Failed to add entry.", e, file);
    }
    if (listener != null) {
      listener.onAdd(this, entry);
    }
  }

  public synchronized T peek() {
    if (size == 0) {
      return null;
    }
    try {
      return converter.from(read(head));
    } catch (IOException e) {
      throw new FileException("Failed to peek.", e, file);
    }
  }

  /** Like the other queues, removing from an empty queue throws NoSuchElementException. */
  public synchronized void remove() {
    if (size == 0) {
      throw new NoSuchElementException();
    }
    try {
      raf.seek(head);
      long next = head + HEADER_LENGTH + raf.readInt();
      // When the last entry leaves, the file is truncated and head is reset to 4.
      if (--size == 0) {
        next = HEADER_LENGTH;
        raf.setLength(HEADER_LENGTH);
      }
      writeHead(next);
    } catch (IOException e) {
      throw new FileException("Failed to remove.", e, file);
    }
    if (listener != null) {
      listener.onRemove(this);
    }
  }

  public synchronized int size() {
    return size;
  }

  /** Existing entries are handed to the new listener as adds, oldest first. */
  public synchronized void setListener(Listener<T> listener) {
    if (listener != null) {
      try {
        for (long pos = head; pos < raf.length(); ) {
          byte[] data = read(pos);
          pos += HEADER_LENGTH + data.length;
          // The replay reaches the new listener before it is stored, so it sees each existing
          // entry once.
          listener.onAdd(this, converter.from(data));
        }
      } catch (IOException e) {
        throw new FileException("Failed to read entries.", e, file);
      }
    }
    this.listener = listener;
  }

  private byte[] read(long pos) throws IOException {
    raf.seek(pos);
    byte[] data = new byte[raf.readInt()];
    raf.readFully(data);
    return data;
  }

  private void writeHead(long offset) throws IOException {
    raf.seek(0);
    raf.writeInt((int) offset);
    head = offset;
  }
}
