/*
 * Keeps a BigInteger behind a Holder supplier; MINIMUM holds 1 shifted left by 32, which is
 * 4294967296.
 */
package unnamed;

import java.math.BigInteger;

public final class Counter128 {
    public static final Counter128 MINIMUM = new Counter128(BigInteger.ONE.shiftLeft(32));
    public final Holder value;

    public Counter128(BigInteger number) {
        this.value = new Holder(() -> number);
    }
}
