/*
 * Reads a raw resource fully into memory in 4 KB chunks and decodes it as UTF-8, closing the
 * resource stream even when a read fails.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON file bundled under res/raw.
 */
public class LocalJsonReader {

    private LocalJsonReader() {
    }

    public static String loadResourceJson(Context context, int resId) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end; a shorter read is copied only as far as it filled
            // the buffer.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are in, keeps multi-byte characters that straddle a
            // chunk border intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
