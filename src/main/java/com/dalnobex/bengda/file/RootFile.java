/*
 * Maps URLs and paths to files under the app's files folder, then reads or writes them. Reply
 * copies live in cache/ under a name built from the MD5 of the URL and are stored as UTF-8 text.
 * Objects go through Java serialization to any path given, with fav/ offered as a folder for them.
 * I/O errors are printed and turned into "" or null, or simply dropped on write. Folders are
 * created on each lookup, so no setup call is needed first.
 */
package com.dalnobex.bengda.file;

import com.dalnobex.bengda.config.BdConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files under the app's files folder: reply copies keyed by URL (cache/) and saved objects such as
 * search history and tags (fav/).
 */
public class RootFile {

    private static File getDir(String name) {
        File dir = new File(BdConfig.getConfigContext().getFilesDir(), name);
        // The result of mkdirs is ignored; it returns false whenever the folder already exists,
        // which is the usual case.
        dir.mkdirs();
        return dir;
    }

    public static File getFavFiles() {
        return getDir("fav");
    }

    private static File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Formatting the positive BigInteger with %032x gives 32 lowercase hex digits,
            // zero-padded, so a digest starting with zero bytes still yields a 32-char name. The
            // same URL always maps to the same file.
            return new File(getDir("cache"), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Only a missing MD5 or UTF-8 support reaches here; it is rethrown unchecked rather
            // than printed.
            throw new IllegalStateException(e);
        }
    }

    public static void wirteCacheFiles(String url, String content) {
        OutputStream out = null;
        try {
            // FileOutputStream replaces any earlier copy stored for the same URL.
            out = new FileOutputStream(getCacheFile(url));
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * @return the stored text, "" when there is none
     */
    public static String readCacheFiles(String url) {
        File file = getCacheFile(url);
        // An absent file gives "" without opening anything, so a caller cannot tell "never stored"
        // from an empty stored text.
        if (!file.exists()) return "";
        try {
            return ReadTextFile.readTextFile(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return the object saved by writeObject, null when the file is absent or unreadable
     */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The result comes back as Object; the caller must cast it to the type it wrote.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void writeObject(Object object, String path) {
        File file = new File(path);
        // Missing parent folders are created first, so a path in a folder that does not exist yet
        // can still be written.
        file.getParentFile().mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // An object that is not Serializable makes writeObject throw an IOException. That
            // exception is printed here and not passed on.
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null and drops close errors, so the finally blocks work even when opening the stream
     * failed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
