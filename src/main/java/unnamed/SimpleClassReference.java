/*
 * Wraps a Java Class as a ClassProvider and delegates equality, hash and text to the wrapped
 * class.
 */
package unnamed;

public final class SimpleClassReference implements ClassProvider {
    public final Class jClass;

    public SimpleClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override // unnamed.ClassProvider
    public final Class getJClass() {
        return this.jClass;
    }

    /**
     * Equality and hash follow the wrapped class, so two wrappers of one class are interchangeable
     * as map keys.
     */
    @Override
    public final boolean equals(Object other) {
        // A null argument or a different type fails the instanceof test and gives false.
        return (other instanceof SimpleClassReference) && this.jClass.equals(((SimpleClassReference) other).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        // Class.toString supplies the prefix, e.g. "class java.lang.String (Kotlin reflection is
        // not available)".
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
