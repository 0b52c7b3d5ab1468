package unnamed;

public final class s6 {
    public boolean o;
}
