/*
 * Abstract class declaring one abstract method that takes a boolean.
 */
package unnamed;

public abstract class sh {
    public abstract void f(boolean z);
}
