/*
 * Decodes a byte stream as UTF-8 text in chunks of up to 4096 chars. Each chunk is appended to a
 * StringBuilder until read returns -1.
 */
package com.dalnobex.bengda.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole UTF-8 stream into a String and closes it.
 */
public class ReadTextFile {

    public static String readTextFile(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } finally {
            // Closing the reader also closes the wrapped stream, even when read throws. Callers
            // hand the stream over and must not use it afterwards.
            reader.close();
        }
    }
}
