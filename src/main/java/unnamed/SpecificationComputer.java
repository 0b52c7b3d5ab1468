package unnamed;

public abstract class SpecificationComputer {
    public abstract Object compute();

    public abstract SpecificationComputer require(String message, Condition condition);
}
