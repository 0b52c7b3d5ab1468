package unnamed;

public abstract class de {
}
