/*
 * Abstract computation on which require returns a SpecificationComputer, so checks chain before
 * compute. It also maps 1-based modes to ordinals.
 */
package unnamed;

public abstract class SpecificationComputer {
    public abstract Object compute();

    public abstract SpecificationComputer require(String message, Condition condition);

    /** Modes are numbered from 1; the ordinal from 0. */
    public static int ordinalOf(int mode) {
        return mode - 1;
    }
}
