/*
 * Gives the app a stable per-install identifier: a random UUID written once to a file in the app's
 * files directory and read back afterwards. The value is cached in a static field, so the file is
 * touched at most once per process after the first success.
 */
package com.melnolin.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    /**
     * Synchronized so two threads cannot both see a missing file and write different UUIDs; any
     * I/O failure is rethrown unchecked and leaves sID null, so the next call retries.
     */
    public synchronized static String id(final Context context) {
        if (sID == null) {
            final File installation = new File(context.getFilesDir(), INSTALLATION);

            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Returns the whole file as UTF-8 text, normally the 36-character UUID string written below.
     */
    private static String readInstallationFile(final File installation) throws IOException {
        final RandomAccessFile raf = new RandomAccessFile(installation, "r");
        final byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes, "UTF-8");
    }

    /**
     * Overwrites the file with a fresh random UUID; it is only called when the file does not exist
     * yet.
     */
    private static void writeInstallationFile(final File installation) throws IOException {
        final FileOutputStream out = new FileOutputStream(installation);
        final String id = UUID.randomUUID().toString();
        out.write(id.getBytes("UTF-8"));
        out.close();
    }
}
