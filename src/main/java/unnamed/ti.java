package unnamed;

/** Result holder: c marks a crashed recogniser run or the projection answer. */
public final class ti {
    public boolean c;
}
