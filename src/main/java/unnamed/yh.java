package unnamed;

public final class yh {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public je f;
}
