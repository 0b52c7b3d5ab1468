/*
 * Reads every listed property on every seat area through the CarPropertyManager passed to apply,
 * then writes one info log line. Each readable value appears with its name, hex id and area. Any
 * pair that throws or reads as null is skipped silently.
 */
package unnamed;

import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

// Logs every HvacController.PROPERTIES entry readable on seatAreaIds.
public final class DiagActions implements Action {
    public static final DiagActions INSTANCE = new DiagActions();

    @Override
    public Object apply(Object manager) {
        CarPropertyManager pm = (CarPropertyManager) manager;
        StringBuilder sb = new StringBuilder();
        for (Pair property : HvacController.PROPERTIES) {
            int propId = ((Number) property.second).intValue();
            for (int area : HvacController.seatAreaIds) {
                try {
                    // Asking for Object.class accepts whatever value type the property holds.
                    CarPropertyValue value = pm.getProperty(Object.class, propId, area);
                    if (value != null) {
                        sb.append(' ').append(property.first).append('(').append(HvacController.hex(propId)).append(")[").append(area).append("]=").append(value.getValue());
                    }
                } catch (Throwable ignore) {}
            }
        }
        Log.i("CarWidgets", "HVAC diag readable:" + sb);
        // Always returns null, so the log line is the only output.
        return null;
    }
}
