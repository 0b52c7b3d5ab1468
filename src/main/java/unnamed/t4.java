package unnamed;

public final class t4 {
    public Runnable d;
}
