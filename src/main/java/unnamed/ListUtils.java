package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class ListUtils {
    /** Reads the rest of the reader into a string; the reader is not closed. */
    public static String readText(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
}
