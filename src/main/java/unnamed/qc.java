package unnamed;

public interface qc {
    c6 getDefaultViewModelCreationExtras();
}
