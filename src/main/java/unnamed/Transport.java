package unnamed;

/**
 * It declares no members, so everything comes from ObservableBase.
 */
public interface Transport extends ObservableBase {
}
