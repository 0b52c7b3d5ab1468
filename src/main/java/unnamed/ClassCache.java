package unnamed;

/**
 * Caches loaded classes per class loader, then per name.
 */
public final class ClassCache {
    public static final SimpleHashMap classCache = new SimpleHashMap();
    public final FragmentManager host;

    public ClassCache(FragmentManager host) {
        this.host = host;
    }

    public static Class loadClass(String string, ClassLoader classLoader) throws ClassNotFoundException {
        SimpleHashMap cache = classCache;
        SimpleHashMap classMap = (SimpleHashMap) cache.getOrDefault(classLoader, null);
        if (classMap == null) {
            classMap = new SimpleHashMap();
            cache.put(classLoader, classMap);
        }
        Class clazz = (Class) classMap.getOrDefault(string, null);
        if (clazz == null) {
            // Loads without running static initializers. A missing class is not cached, so each
            // call retries the lookup.
            Class loaded = Class.forName(string, false, classLoader);
            classMap.put(string, loaded);
            return loaded;
        }
        return clazz;
    }

    public static Class loadFragmentClass(String string, ClassLoader classLoader) {
        try {
            return loadClass(string, classLoader);
        } catch (ClassNotFoundException classNotFoundException) {
            // Both failures are rethrown as FragmentInstantiationException with the fragment name in
            // the message.
            throw new FragmentInstantiationException(ErrorFormatter.concat("Unable to instantiate fragment ", string, ": make sure class name exists"), classNotFoundException);
        } catch (ClassCastException classCastException) {
            throw new FragmentInstantiationException(ErrorFormatter.concat("Unable to instantiate fragment ", string, ": make sure class is a valid subclass of Fragment"), classCastException);
        }
    }
}
