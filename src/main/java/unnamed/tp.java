package unnamed;

public final class tp extends Exception {
    public tp(String message) {
        super(message);
    }
}
