package unnamed;

/** Thrown by a switch that met a value it has no branch for. */
public final class IllegalStateError extends IllegalStateException {
}
