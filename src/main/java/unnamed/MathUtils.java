package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class MathUtils {
    /** The marker a job's completion returns when it must be retried. */
    public static final Object COMPLETING_RETRY = new Object();

    private static final HashMap<String, String> KOTLIN_NAMES = new HashMap<>();

    static {
        String[] names = {"boolean", "Boolean", "char", "Char", "byte", "Byte", "short", "Short", "int", "Int",
                "float", "Float", "long", "Long", "double", "Double"};
        for (int i = 0; i < names.length; i += 2) {
            KOTLIN_NAMES.put(names[i], names[i + 1]);
        }
        KOTLIN_NAMES.put("java.lang.Boolean", "Boolean");
        KOTLIN_NAMES.put("java.lang.Character", "Char");
        KOTLIN_NAMES.put("java.lang.Byte", "Byte");
        KOTLIN_NAMES.put("java.lang.Short", "Short");
        KOTLIN_NAMES.put("java.lang.Integer", "Int");
        KOTLIN_NAMES.put("java.lang.Float", "Float");
        KOTLIN_NAMES.put("java.lang.Long", "Long");
        KOTLIN_NAMES.put("java.lang.Double", "Double");
        KOTLIN_NAMES.put("java.lang.Object", "Any");
        KOTLIN_NAMES.put("java.lang.String", "String");
        KOTLIN_NAMES.put("java.lang.CharSequence", "CharSequence");
        KOTLIN_NAMES.put("java.lang.Throwable", "Throwable");
        KOTLIN_NAMES.put("java.lang.Number", "Number");
        KOTLIN_NAMES.put("java.lang.Comparable", "Comparable");
        KOTLIN_NAMES.put("java.lang.Enum", "Enum");
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** The Kotlin simple name of a Java class name, or null when it has none of its own. */
    public static String kotlinNameOf(String className) {
        return KOTLIN_NAMES.get(className);
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    /** No continuation interceptor is used here, so the continuation is its own intercepted form. */
    public static <T> T intercepted(T continuation) {
        return continuation;
    }

    /** View models here hold no saved-state handle to attach. */
    public static void attach(Object viewModel, Object registry, Object lifecycle) {
    }
}
