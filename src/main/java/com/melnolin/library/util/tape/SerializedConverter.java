package com.melnolin.library.util.tape;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Reads and writes {@link Serializable} objects via {@link ObjectInputStream}
 * and {@link ObjectOutputStream}.
 */
public class SerializedConverter<T extends Serializable> implements FileObjectQueue.Converter<T> {
  @SuppressWarnings("unchecked")
  private T deserialize(InputStream in) throws IOException {
    // The input is wrapped in a 1024-byte buffer before object decoding.
    ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(in, 1024));
    try {
      // A missing class surfaces as an unchecked AssertionError rather than an IOException.
      return (T) ois.readUnshared();
    } catch (ClassNotFoundException e) {
      /*
       * If your log shows a failure beneath this line, check to make sure
       * you specified the proper object type when constructing the
       * ObjectQueue.
       */
      throw new AssertionError(e);
    }
  }

  public T from(byte[] bytes) throws IOException {
    return deserialize(new ByteArrayInputStream(bytes));
  }

  public void toStream(T o, OutputStream bytes) throws IOException {
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeUnshared(o);
    // Closing the object stream also closes the caller's OutputStream.
    oos.close();
  }
}
