package unnamed;

public final class bn {
    public static final bn a = new bn();
}
