package unnamed;

public final class xj {
}
