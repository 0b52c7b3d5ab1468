package unnamed;

/** A pair of two values. */
public final class AppGroup {
    public final Object first;
    public final Object second;

    public AppGroup(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
