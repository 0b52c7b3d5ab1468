package unnamed;

public final class e6 {
    public static final Object k = new Object();
    public static final Object l = new Object();
    public static final Object m_2 = new Object();
}
