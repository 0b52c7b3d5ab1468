package unnamed;

public final class j4 extends RuntimeException {
    public j4() {
    }

    public j4(String message, Throwable cause) {
        super(message, cause);
    }
}
