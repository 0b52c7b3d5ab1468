package unnamed;

public final class je extends de {
    public je(zj owner) {
    }

    public final void e(be event) {
    }
}
