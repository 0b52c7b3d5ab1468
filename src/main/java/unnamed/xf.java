package unnamed;

public final class xf extends c6 {
}
