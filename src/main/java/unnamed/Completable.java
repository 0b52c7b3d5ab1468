package unnamed;

public interface Completable {
    p5 contextOf();
}
