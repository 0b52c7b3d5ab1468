package unnamed;

public interface k5 {
    p5 getContext();

    void complete(Object value);
}
