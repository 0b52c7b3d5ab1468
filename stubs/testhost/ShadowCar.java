// Test host: Robolectric shadow of android.car.Car (not a car service): createCar gives a connected Car whose
// "property" manager is a CarPropertyManager backed by ShadowCarPropertyManager.
package testhost;

import android.car.Car;
import android.car.ICar;
import android.car.hardware.property.CarPropertyManager;
import android.car.hardware.property.ICarProperty;
import android.content.Context;
import android.os.Handler;

import com.android.car.internal.ICarBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Car.class)
public class ShadowCar {
    @Implementation
    protected void __constructor__(Context context, ICar service, Handler handler) {
    }

    @Implementation
    protected static Car createCar(Context context) {
        return ReflectionHelpers.callConstructor(Car.class, ClassParameter.from(Context.class, context),
                ClassParameter.from(ICar.class, null), ClassParameter.from(Handler.class, null));
    }

    @Implementation
    protected boolean isConnected() {
        // Always true in this stub, whereas Car.isConnected reports whether the car service is
        // bound; disconnect below likewise does nothing.
        return true;
    }

    @Implementation
    protected void disconnect() {
    }

    @Implementation
    protected Object getCarManager(String serviceName) {
        if (!Car.PROPERTY_SERVICE.equals(serviceName)) {
            return null;
        }
        return ReflectionHelpers.callConstructor(CarPropertyManager.class,
                ClassParameter.from(ICarBase.class, null), ClassParameter.from(ICarProperty.class, null));
    }
}
