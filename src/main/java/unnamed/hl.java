package unnamed;

public final class hl {
    public s9 c;
}
