// Test host: Robolectric shadow of CarPropertyManager (not a VHAL): values by (property, area) in a static map,
// shared by every manager; a get of a never-written value gives 0 / false / 0f; refused properties throw.
package testhost;

import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.car.hardware.property.ICarProperty;

import com.android.car.internal.ICarBase;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CarPropertyManager.class)
public class ShadowCarPropertyManager {
    private static final Map<Long, Object> values = new ConcurrentHashMap<>();
    private static final Set<Integer> refused = ConcurrentHashMap.newKeySet();

    public static void reset() {
        values.clear();
        refused.clear();
    }

    public static Object value(int propertyId, int areaId) {
        return values.get(key(propertyId, areaId));
    }

    public static void put(int propertyId, int areaId, Object value) {
        values.put(key(propertyId, areaId), value);
    }

    // Later gets and sets of the property throw, as when the VHAL does not support it.
    public static void refuse(int propertyId) {
        refused.add(propertyId);
    }

    private static long key(int propertyId, int areaId) {
        return ((long) propertyId << 32) | (areaId & 0xffffffffL);
    }

    private static Object read(Class<?> type, int propertyId, int areaId) {
        check(propertyId);
        Object v = values.get(key(propertyId, areaId));
        if (type == boolean.class || type == Boolean.class) {
            return v instanceof Boolean ? v : v != null && ((Number) v).doubleValue() != 0;
        }
        if (v instanceof Boolean) {
            v = (Boolean) v ? 1 : 0;
        }
        // A never-written value reads here as 0, false or 0f, where the platform returns what the
        // car service reports.
        Number n = v == null ? 0 : (Number) v;
        return type == float.class || type == Float.class ? (Object) n.floatValue() : (Object) n.intValue();
    }

    private static void write(int propertyId, int areaId, Object value) {
        check(propertyId);
        values.put(key(propertyId, areaId), value);
    }

    private static void check(int propertyId) {
        if (refused.contains(propertyId)) {
            throw new IllegalArgumentException("Property is not supported: 0x" + Integer.toHexString(propertyId));
        }
    }

    @Implementation
    protected void __constructor__(ICarBase car, ICarProperty service) {
    }

    @Implementation
    protected int getIntProperty(int propertyId, int areaId) {
        return (Integer) read(int.class, propertyId, areaId);
    }

    @Implementation
    protected boolean getBooleanProperty(int propertyId, int areaId) {
        return (Boolean) read(boolean.class, propertyId, areaId);
    }

    @Implementation
    protected float getFloatProperty(int propertyId, int areaId) {
        return (Float) read(float.class, propertyId, areaId);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected <E> CarPropertyValue<E> getProperty(int propertyId, int areaId) {
        // The value as written (a never-written one is 0); the platform's typed getProperty,
        // which calls this, checks its class.
        check(propertyId);
        Object value = values.get(key(propertyId, areaId));
        return new CarPropertyValue<>(propertyId, areaId, (E) (value == null ? (Object) 0 : value));
    }

    @Implementation
    protected void setIntProperty(int propertyId, int areaId, int value) {
        // Stored at once for any area, so an immediate get returns it; the platform's setters send
        // the value to the car service asynchronously instead.
        write(propertyId, areaId, value);
    }

    @Implementation
    protected void setBooleanProperty(int propertyId, int areaId, boolean value) {
        write(propertyId, areaId, value);
    }

    @Implementation
    protected void setFloatProperty(int propertyId, int areaId, float value) {
        write(propertyId, areaId, value);
    }
}
