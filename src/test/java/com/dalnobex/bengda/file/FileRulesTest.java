/*
 * Tests of the file helpers: unpacking a zip beside itself, measuring folder sizes, and reading a
 * UTF-8 stream into text.
 */
package com.dalnobex.bengda.file;

import com.dalnobex.bengda.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

public class FileRulesTest extends AppTestBase {

    @Test
    public void unZipUnpacksBesideTheZipAndFolderSizeCountsNestedFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pack");
        dir.mkdirs();
        File zip = new File(dir, "7.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("7/"));
        out.putNextEntry(new ZipEntry("7/1_png"));
        out.write(new byte[300]);
        // A file whose folder has no entry of its own.
        out.putNextEntry(new ZipEntry("7/more/2_png"));
        out.write(new byte[200]);
        out.close();

        // Entries unpack into the zip's own folder, and any parent folder an entry lacks is
        // created.
        Util.unZip(zip);
        assertEquals(300, new File(dir, "7/1_png").length());
        assertEquals(200, new File(dir, "7/more/2_png").length());
        assertEquals(500, Util.readFolderSize(new File(dir, "7")));
        // The zip stays after unZip, so the outer folder counts its bytes as well as the 500
        // unpacked.
        assertEquals(500 + zip.length(), Util.readFolderSize(dir));
        // A plain file measures as its own length, and a missing path as 0.
        assertEquals(300, Util.readFolderSize(new File(dir, "7/1_png")));
        assertEquals(0, Util.readFolderSize(new File(dir, "none")));
    }

    @Test
    public void readTextFileReadsLongUtf8Text() throws Exception {
        // Longer than one read buffer, with characters of several bytes.
        StringBuilder text = new StringBuilder();
        // 3000 repeats of two three-byte characters and one ASCII letter give 21000 bytes.
        // Characters may therefore fall across read boundaries and must still decode whole.
        for (int i = 0; i < 3000; i++) {
            text.append("专区a");
        }
        assertEquals(text.toString(), ReadTextFile.readTextFile(
                new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8))));
    }
}
