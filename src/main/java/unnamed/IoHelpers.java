/*
 * Static blocking helpers for text I/O that keep no state. Only readLines opens and closes its own
 * stream; the other helpers leave the streams they receive open.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class IoHelpers {
    /** The file's lines, read as UTF-8. */
    public static List<String> readLines(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // Try-with-resources closes the file even when reading throws, and readLine strips the
        // line terminators.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Reads the rest of the reader into a string; the reader is not closed. */
    public static String readText(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        // Loops until read returns -1, and each pass appends only the n chars actually filled.
        while ((n = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        // Encodes the whole string in memory first, and the stream is neither flushed nor closed.
        out.write(text.getBytes(charset));
    }

    /** Closes the resource after cause was thrown; a failure to close is added to cause as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable t) {
            if (cause != null) {
                cause.addSuppressed(t);
            }
        }
    }
}
