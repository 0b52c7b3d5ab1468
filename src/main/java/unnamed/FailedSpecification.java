/*
 * Stands for a specification that has already failed. The constructor builds a StrictModeException
 * that carries the tag and value, then trims its stack trace. Later, compute acts on that
 * exception according to the ordinal SpecificationComputer.ordinalOf gives for mode. Because
 * require returns the same object, conditions chained after a failure add no checks, and the first
 * failure is what compute reports.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Captures a stack trace at construction. Depending on mode, compute() rethrows it, logs the value, or
 * does nothing.
 */
public final class FailedSpecification
extends SpecificationComputer {

    public final Object value;
    public final String tag;
    /**
     * Raw mode value; compute maps it to an ordinal before branching.
     */
    public final int mode;
    public final StrictModeException exception;

    public FailedSpecification(Object value, String tag, Logger logger, int mode) {
        super();
        // mode 0 is rejected; throw null raises NullPointerException.
        if (mode == 0) {
            throw null;
        }
        this.value = value;
        this.tag = tag;
        this.mode = mode;
        // The trace is captured here, so its top frames are this constructor's own.
        StrictModeException trace = new StrictModeException(tag + " value: " + value);
        StackTraceElement[] stackTrace = trace.getStackTrace();
        // Keep all frames except the first two
        int count = stackTrace.length - 2;
        // Example: a trace of one frame gives count -1, which is clamped to 0, so the stored trace
        // is empty.
        if (count < 0) {
            count = 0;
        }
        if (count < 0) {
            Assertions.throwNegativeCount("Requested element count ", count, " is less than zero.");
            throw null;
        }
        Collection collection;
        if (count == 0) {
            collection = Collections.EMPTY_LIST;
        } else {
            int length = stackTrace.length;
            if (count >= length) {
                collection = Arrays.asList(stackTrace);
            } else if (count == 1) {
                collection = Arrays.asList(stackTrace[length - 1]);
            } else {
                // Example: ten frames give count 8 and fromIndex 2, so indexes 2 to 9 are copied.
                int fromIndex = length - count;
                int size = stackTrace.length;
                if (length > size) {
                    Assertions.throwRangeError("toIndex (", length, ") is greater than size (", size, ").");
                    throw null;
                }
                collection = Arrays.asList(Arrays.copyOfRange(stackTrace, fromIndex, length));
            }
        }
        // Replaces the exception's trace with the kept frames; compute rethrows this trimmed
        // exception for ordinal 0.
        trace.setStackTrace((StackTraceElement[]) collection.toArray(new StackTraceElement[0]));
        this.exception = trace;
    }

    @Override
    public final Object compute() {
        // Ordinal 0 rethrows the trace from construction, 1 logs at debug level, 2 is silent, and
        // any other value throws IllegalStateError.
        int ordinal = SpecificationComputer.ordinalOf(this.mode);
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return null;
                }
                throw new IllegalStateError();
            }
            Log.d("sk", tag + " value: " + value);
            return null;
        }
        // The throw keyword only satisfies the compiler, because sneakyThrow always throws before
        // it returns.
        throw FailedSpecification.<RuntimeException>sneakyThrow(this.exception);
    }

    @Override
    public final SpecificationComputer require(String message, Condition condition) {
        // Returns itself unchanged; both arguments are ignored.
        return this;
    }

    // Rethrows the stored throwable without declaring its checked type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass without a
        // throws clause.
        throw (T) thrown;
    }
}
