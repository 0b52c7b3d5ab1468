/*
 * Supplies a Java Class object through one getter.
 */
package unnamed;

public interface ClassProvider {
    Class getJClass();
}
