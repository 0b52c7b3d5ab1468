package unnamed;

public abstract class x9 {
    public abstract void invalidateMenu();
}
