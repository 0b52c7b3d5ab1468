/*
 * Picks the Russian word form that agrees with a count.
 */
package unnamed;

public final class TimeWords {
    // Russian plural: 1, 21 -> one; 2..4, 22..24 -> few; 0, 5..20, 25.. -> many.
    public static String plural(String one, String few, int n, String many) {
        // Negative n gives remainders from -9 to 0, so it always falls to many.
        int mod10 = n % 10;
        int mod100 = n % 100;
        if (mod10 == 1 && mod100 != 11) {
            return one;
        }
        return mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14) ? few : many;
    }
}
