package unnamed;

public enum be {
    ON_PAUSE,
    ON_STOP
}
