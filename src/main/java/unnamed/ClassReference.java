/*
 * Wraps a java.lang.Class and derives a Kotlin-style simple name from it, falling back to Java's
 * own naming because kotlinNameOf maps nothing. Equality and hashing both go through
 * JvmClassMapping.objectTypeOf, so two references are equal exactly when that call gives equal
 * results for them. A static initializer runs once when the class loads and builds
 * CLASS_INDEX_MAP, pairing each listed function interface with its position in the list.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class ClassReference implements ClassProvider {
    public final Class jClass;

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    /**
     * Anonymous classes have no name here and yield null; local classes, arrays and other classes
     * each take their own branch below.
     */
    public final String getClassSimpleName() {
        Class cls = this.jClass;
        if (cls.isAnonymousClass()) {
            return null;
        }
        if (cls.isLocalClass()) {
            String simpleName = cls.getSimpleName();
            Method enclosingMethod = cls.getEnclosingMethod();
            // For a class declared inside a method, the simple name and that method's name
            // followed by '$' are passed to StringUtils.substringAfter; an enclosing constructor
            // is handled the same way below.
            if (enclosingMethod != null) {
                return StringUtils.substringAfter(simpleName, enclosingMethod.getName() + '$');
            }
            Constructor enclosingConstructor = cls.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringUtils.substringAfter(simpleName, enclosingConstructor.getName() + '$');
            }
            // With neither an enclosing method nor a constructor, the part after the first '$' is
            // used, so "Outer$Inner" becomes "Inner", and a name with no '$' is returned whole.
            int dollarIndex = simpleName.indexOf('$', 0);
            if (dollarIndex == -1) {
                return simpleName;
            }
            return simpleName.substring(dollarIndex + 1, simpleName.length());
        }
        // Because kotlinNameOf returns null for every name, arrayName stays null and every array,
        // primitive or not, is named "Array".
        if (cls.isArray()) {
            Class<?> componentType = cls.getComponentType();
            String arrayName = null;
            if (componentType.isPrimitive()) {
                String kotlinName = ClassReference.kotlinNameOf(componentType.getName());
                if (kotlinName != null) {
                    arrayName = kotlinName.concat("Array");
                }
            }
            if (arrayName == null) {
                return "Array";
            }
            return arrayName;
        }
        // Classes that are not local or arrays get Class.getSimpleName, e.g. "String" for
        // java.lang.String.
        String kotlinName = ClassReference.kotlinNameOf(cls.getName());
        if (kotlinName == null) {
            return cls.getSimpleName();
        }
        return kotlinName;
    }

    public final boolean equals(Object other) {
        // Only another ClassReference can be equal; hashCode uses the same objectTypeOf value, so
        // equal references hash alike.
        return (other instanceof ClassReference) && JvmClassMapping.objectTypeOf(this).equals(JvmClassMapping.objectTypeOf((ClassReference) other));
    }

    public final int hashCode() {
        return JvmClassMapping.objectTypeOf(this).hashCode();
    }

    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }

    static {
        // The 23 classes are indexed 0 to 22 in list order: Invokable 0, Action 1, Operation 2,
        // AbstractSupplier 3, then each FunctionArityN at index N, e.g. FunctionArity22 at 22.
        Iterable functionClasses = Arrays.asList(new Class[]{Invokable.class, Action.class, Operation.class, AbstractSupplier.class, FunctionArity4.class, FunctionArity5.class, FunctionArity6.class, FunctionArity7.class, FunctionArity8.class, FunctionArity9.class, FunctionArity10.class, FunctionArity11.class, FunctionArity12.class, FunctionArity13.class, FunctionArity14.class, FunctionArity15.class, FunctionArity16.class, FunctionArity17.class, FunctionArity18.class, FunctionArity19.class, FunctionArity20.class, FunctionArity21.class, FunctionArity22.class});
        ArrayList pairs = new ArrayList(IterableHelpers.sizeOrDefault(functionClasses));
        int index = 0;
        for (Object functionClass : functionClasses) {
            int nextIndex = index + 1;
            // The sign check only trips if the counter wraps past Integer.MAX_VALUE, which 23
            // entries cannot reach.
            if (index >= 0) {
                pairs.add(new Pair((Class) functionClass, Integer.valueOf(index)));
                index = nextIndex;
            } else {
                throw new ArithmeticException("Index overflow has happened.");
            }
        }
        CLASS_INDEX_MAP = MapHelpers.toMap(pairs);
    }

    public static final Map CLASS_INDEX_MAP;

    /** No Kotlin names are mapped: every class keeps its Java simple name. */
    public static String kotlinNameOf(String className) {
        return null;
    }
}
