package unnamed;

public final class Constants {
    public static final int DEFAULT = 0;
}
