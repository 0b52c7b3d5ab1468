package unnamed;

public interface nb {
}
