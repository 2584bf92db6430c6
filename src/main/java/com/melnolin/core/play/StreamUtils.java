/*
 * Reads and writes four-byte big-endian integers and raw text on streams. writeInt produces the
 * layout that readInt decodes, and readText reads back a known number of bytes, such as those
 * written by writeText.
 */
package com.melnolin.core.play;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

  /**
   * Returns -1 at end of stream or when a single read yields fewer than 4 bytes; for example,
   * bytes 00 00 01 02 give 258.
   */
  public static long readInt(InputStream in) throws IOException {
    byte[] int_buffer = new byte[4];
    if (in.markSupported()) {
      in.mark(4);
    }
    int read = in.read(int_buffer, 0, 4);
    if (read > 0) {
      if (read < 4) {
        // A short read rewinds to the mark, when supported, so the bytes can be read again.
        if (in.markSupported()) {
          in.reset();
        }
      } else {
        // Each mask strips the sign extension of its byte, so 0xFF counts as 255 rather than -1.
        int c1 = int_buffer[0] << 24 & 0xFF000000;
        int c2 = int_buffer[1] << 16 & 0xFF0000;
        int c3 = int_buffer[2] << 8 & 0xFF00;
        int c4 = int_buffer[3] & 0xFF;
        return c1 | c2 | c3 | c4;
      }
    }
    return -1;
  }

  /**
   * Reads until len bytes have arrived or the stream ends and decodes them with the platform
   * default charset; a len of 0 returns an empty string, and a negative len makes the array
   * allocation throw.
   */
  public static CharSequence readText(InputStream in, int len) throws IOException {
    int bufSize = Math.min(len, 2 * 1024);
    byte[] buf = new byte[bufSize];
    ByteArrayOutputStream out = new ByteArrayOutputStream(2 * 1024);
    while (len > 0) {
      int read = in.read(buf, 0, Math.min(bufSize, len));
      if (read == -1) {
        break;
      }
      out.write(buf, 0, read);
      len -= read;
    }
    CharSequence cs = out.toString();
    out.close();
    return cs;
  }

  /**
   * Writes the high byte first, matching readInt, so 258 becomes 00 00 01 02.
   */
  public static void writeInt(OutputStream out, int size) throws IOException {
    byte[] buf = new byte[4];
    buf[0] = (byte) ((size >> 24) & 0xFF);
    buf[1] = (byte) ((size >> 16) & 0xFF);
    buf[2] = (byte) ((size >> 8) & 0xFF);
    buf[3] = (byte) (size & 0xFF);
    out.write(buf);
    out.flush();
  }

  /**
   * Writes no length and uses the platform default charset, so for non-ASCII text the byte count a
   * reader needs can exceed text.length().
   */
  public static void writeText(OutputStream out, String text) throws IOException {
    out.write(text.getBytes());
    out.flush();
  }

}
