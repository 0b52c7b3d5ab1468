/*
 * Loads classes through a two-level cache, keyed first by class loader and then by class name, so
 * each name is resolved with Class.forName only once per loader. loadFragmentClass wraps loadClass
 * and turns lookup failures into FragmentInstantiationException.
 */
package unnamed;

public final class ClassCache {
    public static final SimpleHashMap classCache = new SimpleHashMap();
    public final FragmentManager host;

    public ClassCache(FragmentManager host) {
        this.host = host;
    }

    public static Class loadClass(String className, ClassLoader classLoader) throws ClassNotFoundException {
        // The per-loader map is created the first time a loader is seen and is reused after that.
        SimpleHashMap classMap = (SimpleHashMap) classCache.getOrDefault(classLoader, null);
        if (classMap == null) {
            classMap = new SimpleHashMap();
            classCache.put(classLoader, classMap);
        }
        Class cached = (Class) classMap.getOrDefault(className, null);
        if (cached == null) {
            // With initialize set to false, the class is loaded without running its static
            // initializers. A ClassNotFoundException leaves the cache unchanged, so only
            // successful lookups are stored.
            Class loaded = Class.forName(className, false, classLoader);
            classMap.put(className, loaded);
            return loaded;
        }
        return cached;
    }

    public static Class loadFragmentClass(String className, ClassLoader classLoader) {
        try {
            return loadClass(className, classLoader);
        } catch (ClassNotFoundException classNotFoundException) {
            // Both failures are rethrown as FragmentInstantiationException with the fragment name in
            // the message.
            throw new FragmentInstantiationException(StringUtils.concat("Unable to instantiate fragment ", className, ": make sure class name exists"), classNotFoundException);
        } catch (ClassCastException classCastException) {
            throw new FragmentInstantiationException(StringUtils.concat("Unable to instantiate fragment ", className, ": make sure class is a valid subclass of Fragment"), classCastException);
        }
    }
}
