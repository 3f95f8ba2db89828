/*
 * Closes streams quietly and copies a stream into a file.
 */
package com.brarofen.pluginframework.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * A null argument and an IOException from close are both ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void copy(InputStream in, File file) throws IOException {
        // Creates the missing parent folders first so the FileOutputStream can open.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The file stream is closed even when copying fails; the input stream is left for the
            // caller to close.
            out.close();
        }
    }
}
