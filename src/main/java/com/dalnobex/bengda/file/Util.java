/*
 * Unpacks an emoji pack zip into its own folder and measures folders on disk. unZip walks every
 * entry: it creates folders for folder entries and copies file entries through one 8192-byte
 * buffer shared by all entries. readFolderSize recurses into subfolders and adds up file lengths.
 */
package com.dalnobex.bengda.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip and folder helpers for the emoji packs.
 */
public class Util {

    /**
     * Unpacks the zip into the folder that holds it. Errors are printed.
     */
    public static void unZip(File zip) {
        File target = zip.getParentFile();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are treated as relative paths under the zip's folder. For example,
                // an entry "a/b.png" becomes a/b.png beside the zip.
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a zip need not list a folder entry before
                // the files inside it.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    // Both streams are closed for each entry before the next one is opened.
                    in.close();
                    os.close();
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop. Entries already written stay on disk, and later ones
            // are not unpacked.
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @return the total length of the files in dir and its subfolders, 0 when it is absent
     */
    public static long readFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a folder or cannot be listed. A plain file
        // then counts its own length; anything else counts 0.
        if (files == null) return dir.isFile() ? dir.length() : 0;
        for (File file : files) {
            // Example: a folder holding a.png of 100 bytes and sub/ with b.png of 50 bytes gives
            // 100 + 50 = 150.
            size += file.isDirectory() ? readFolderSize(file) : file.length();
        }
        return size;
    }
}
