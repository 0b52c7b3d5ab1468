package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class MathUtils {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** No Kotlin names are mapped: every class keeps its Java simple name. */
    public static String kotlinNameOf(String className) {
        return null;
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    /** View models here hold no saved-state handle to attach. */
    public static void attach(Object viewModel, Object registry, Object lifecycle) {
    }
}
