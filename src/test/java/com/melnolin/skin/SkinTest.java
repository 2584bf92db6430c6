/*
 * Each test starts a Robolectric activity, initialises SkinManager with it and reads the skin
 * folder path. One test switches through a built-in skin, a skin package and the default skin,
 * checking what SkinResources returns after each switch. The other checks that
 * ZipUtils.unzipFolder stops on an entry whose path leaves the target folder. The zip and png
 * helpers write the package files to disk.
 */
package com.melnolin.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.directory.DirectoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Skins as the skin screen applies them and the screens read them back through SkinResources: a
 * built-in skin's theme colour, a skin package from the skin folder with its own colours and
 * images, and the default skin with the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    Activity activity;
    String skinDir;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        SkinManager.init(activity);
        skinDir = OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.SKIN);
    }

    @Test
    public void chosenSkinColoursAndImagesTheScreens() throws Exception {
        // Index 2 is the third entry of getDefaultSkins, and its colour should come back under the
        // title colour key.
        SkinManager.getInstance().loadSkin(2);
        SkinManager.getInstance().applySkin(2);
        assertEquals(SkinManager.getInstance().getDefaultSkins().get(2).getColor(),
                SkinResources.getColor(activity, "rec_main_title_bg_color"));

        // The number in skin_7.zip matches the 7 passed to applySkin below. skin.json maps each
        // colour key to a pair of values and each drawable key to two image names, and both images
        // are written into the zip as real PNG bytes.
        zip(new File(skinDir, "skin_7.zip"), "skin.json",
                "{\"name\":\"夜\",\"colors\":{\"rec_main_bg_color\":[\"#FF101010\",\"\"],"
                        + "\"common_general_text_color\":[\"#FFFFFFFF\",\"\"]},"
                        + "\"drawables\":{\"common_back\":[\"back.png\",\"back_p.png\"]}}",
                "back.png", png(), "back_p.png", png());
        SkinManager.getInstance().applySkin(7);
        // 0xFF101010 is the int form of #FF101010 from skin.json, just as Color.WHITE is
        // #FFFFFFFF.
        assertEquals(0xFF101010, SkinResources.getColor(activity, "rec_main_bg_color"));
        assertEquals(Color.WHITE, SkinResources.getColor(activity, "common_general_text_color"));
        assertTrue(SkinResources.getDrawableFromSkin(activity, "common_back") instanceof StateListDrawable);

        // Skin 0 goes back to the app's own resources, so the colour must equal
        // R.color.rec_main_title_bg_color.
        SkinManager.getInstance().applySkin(0);
        assertEquals(activity.getResources().getColor(R.color.rec_main_title_bg_color),
                SkinResources.getColor(activity, "rec_main_title_bg_color"));
    }

    @Test
    public void packageEntryOutsideItsFolderStopsTheUnzip() throws Exception {
        File zip = new File(skinDir, "skin_8.zip");
        // The second entry name starts with ../ and would resolve to skinDir/escaped.txt if it
        // were written under skinDir/8.
        zip(zip, "a.txt", "a", "../escaped.txt", "x");
        try {
            ZipUtils.unzipFolder(zip.getPath(), skinDir + "/8");
            throw new AssertionError("unzipped");
        } catch (IOException expected) {
        }
        // a.txt comes before the bad entry, so it is already extracted when the IOException stops
        // the unzip.
        assertTrue(new File(skinDir, "8/a.txt").exists());
        assertFalse(new File(skinDir, "escaped.txt").exists());
    }

    /** Entries as name, content (String or bytes) pairs. */
    static void zip(File file, Object... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Steps by two, because entries[i] is an entry name and entries[i + 1] is its content.
            // An odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
            }
        }
    }

    static byte[] png() {
        // A 4 by 4 solid blue bitmap compressed to PNG gives small, valid image bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
