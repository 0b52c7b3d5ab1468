/*
 * Abstract RandomBase subclass that calls super(0); subclasses supply the java.util.Random through
 * getRandom.
 */
package unnamed;

import java.util.Random;

public abstract class RandomSource extends RandomBase {
    public abstract Random getRandom();

    public RandomSource() {
        super(0);
    }
}
