package unnamed;

public final class c1 {
    public static final Object k = new Object();
}
