package unnamed;

public interface sn {
    rn getViewModelStore();
}
