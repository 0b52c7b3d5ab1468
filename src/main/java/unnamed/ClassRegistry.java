/*
 * Wraps a Class; name builds a new ClassReference on every call and returns its simple name, so
 * nothing is cached.
 */
package unnamed;

public final class ClassRegistry {
    public final Class jClass;

    public ClassRegistry(Class jClass) {
        this.jClass = jClass;
    }

    public static ClassRegistry of(Class jClass) {
        return new ClassRegistry(jClass);
    }

    public final String name() {
        return new ClassReference(this.jClass).getClassSimpleName();
    }
}
