package unnamed;

public interface p5 {
    Object create(Object key);

    p5 andThen(Object element);
}
