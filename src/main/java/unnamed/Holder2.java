package unnamed;

// climate_boost request: value true chooses cooling over heating.
public final class Holder2 {
    public boolean value;
}
