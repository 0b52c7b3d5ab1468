package unnamed;

public interface zj {
    de getLifecycle();

    xj getSavedStateRegistry();
}
