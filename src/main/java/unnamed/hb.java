package unnamed;

public abstract class hb {
}
