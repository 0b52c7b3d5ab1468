package unnamed;

public final class l6 {
    public Op c;

    public static final class Op {
        public Effects a;
    }

    public abstract static class Effects {
        public abstract void c(l6 info);
    }
}
