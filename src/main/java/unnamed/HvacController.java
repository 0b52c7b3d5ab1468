/*
 * Reads and writes climate and related vehicle properties through CarPropertyManager, with execute
 * opening a Car connection for each action and passing the manager to the helpers. Most reads try
 * candidate areas or property ids in order, keep the first usable result and swallow every
 * Throwable. Writes try Boolean and Int forms across the shared area arrays and report success if
 * any single call returned without throwing. The adjusters read the current value, apply and clamp
 * the step, and skip the write when the clamped value is unchanged.
 */
package unnamed;

import android.car.Car;
import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Чтение и запись HVAC-свойств через CarPropertyManager. Запись спекулятивная:
 * пробуем Boolean/Int/Float setProperty на нескольких areaId, ошибки глотаем.
 */
public abstract class HvacController {

    public static final int[] driveModeValues = {570491137, 570491138, 570491139};

    public static final int[] regenLevelValues = {537003265, 537003266, 537003267};

    public static final int[] driveModeAreas = {0, 1, 16777216};

    public static final int[] regenAreas = {0, 1};

    // areaId для чтения и записи скорости вентилятора.
    public static final int[] fanSpeedAreas = {5, 0, 1, 49};

    // areaId компрессора кондиционера.
    public static final int[] acCompAreas = {75, 117, 5, 1, 0, 49};

    /**
     * Areas for the alternate AC property 358613145, which setAcState writes after the compressor
     * areas.
     */
    public static final int[] acAltAreas = {1, 4, 16, 64};

    /**
     * Used by setHvacPower for the power property; setTemperature uses its own fixed areas
     * instead.
     */
    public static final int[] tempAreas = {5, 112, 0, 1};

    public static final int[] seatAreaIds = {75, 0, 1, 4, 16, 64};

    // areaId рециркуляции.
    public static final int[] recircAreas = {117, 1, 0};

    // areaId для запасной записи обогрева руля через seat-свойства.
    public static final int[] seatAreas = {0, 1, 16777216, 117};

    public static final int[] mirrorAreas = {2, 0, 1};

    public static final int[] windowAreas = {117, 0, 1};

    // areaId для чтения текущей температуры.
    public static final int[] temperatureAreas = {1, 4, 0};

    public static final AtomicBoolean diagnosticsLogged = new AtomicBoolean(false);

    /**
     * A label-to-id table; the same ids are hard-coded inside the helpers, so editing an entry
     * here does not change what they read or write.
     */
    public static final Pair[] PROPERTIES = {
        new Pair("fan_speed", 356517120),
        new Pair("vent_dir", 356517121),
        new Pair("temp", 624955446),
        new Pair("ac_comp", 354419973),
        new Pair("ac_alt", 358613145),
        new Pair("power", 354419984),
        new Pair("recirc", 557846566),
        new Pair("seat_a", 269025792),
        new Pair("seat_b", 356517131),
        new Pair("windshield", 270535680),
        new Pair("window_pos", 322964416),
    };

    /**
     * Integer.toHexString gives lowercase, unpadded, unsigned output, e.g. 255 gives 0xff and -1
     * gives 0xffffffff.
     */
    public static String hex(int value) {
        return StringUtils.concat("0x", Integer.toHexString(value));
    }

    // Первая area, с которой удалось прочитать скорость вентилятора.
    public static Integer readFanSpeed(CarPropertyManager pm) {
        // Areas are tried in fanSpeedAreas order, starting with 5; a throw moves on to the next
        // area, and null is returned only when every area throws.
        for (int area : fanSpeedAreas) {
            Integer speed = null;
            try {
                speed = pm.getIntProperty(356517120, area);
            } catch (Throwable ignore) {}
            if (speed != null) return speed;
        }
        return null;
    }

    // Читаем флаг как Boolean, при неудаче — как Int (не 0 = true).
    public static Boolean readFlag(CarPropertyManager pm, int propId, int area) {
        // Returns null only when both the Boolean and the Int read throw; an Int read of 2 gives
        // true.
        Boolean flag = null;
        try {
            flag = pm.getBooleanProperty(propId, area);
        } catch (Throwable ignore) {}
        if (flag != null) return flag;
        Integer number = null;
        try {
            number = pm.getIntProperty(propId, area);
        } catch (Throwable ignore) {}
        return number != null ? Boolean.valueOf(number != 0) : null;
    }

    // Уровень сиденья 0..3: пробуем три свойства по очереди.
    public static Integer readSeatLevel(CarPropertyManager pm, int area) {
        Integer level = null;
        try {
            level = pm.getIntProperty(624955432, area);
        } catch (Throwable ignore) {}
        // The first property's value is clamped to 0..3, so a read of 5 returns 3.
        if (level != null) return MathUtils.clamp(level, 0, 3);
        Integer zoned = null;
        try {
            zoned = pm.getIntProperty(356517131, area);
        } catch (Throwable ignore) {}
        // The second property's value is returned without clamping.
        if (zoned != null) return zoned;
        int seatTemp;
        try {
            seatTemp = pm.getIntProperty(268764416, area);
        } catch (Throwable ignore) {
            // Null means all three reads threw.
            return null;
        }
        // Maps the third property's encoded constants back to levels 1..3; any other value is
        // clamped, so -1 gives 0 and 7 gives 3.
        switch (seatTemp) {
            case 0: return 0;
            case 268764417: return 1;
            case 268764418: return 2;
            case 268764419: return 3;
            default: return MathUtils.clamp(seatTemp, 0, 3);
        }
    }

    public static boolean adjustFanSpeed(CarPropertyManager pm, int step) {
        Integer level = readFanSpeed(pm);
        // An unreadable current level is assumed to be 3, so a step of +1 writes 4.
        if (level == null) level = 3;
        // Clamped to 0..8: at 8 a step of +1 stays at 8.
        int newLevel = MathUtils.clamp(level + step, 0, 8);
        // When clamping leaves the level unchanged, nothing is written and the call still reports
        // success.
        if (newLevel == level) return true;
        return writeFanSpeed(pm, newLevel);
    }

    // ── первое значение из списка areas, которое входит в allowed ──
    public static Integer readFirstAllowed(CarPropertyManager pm, int propId, int[] areas, Set<Integer> allowed) {
        for (int area : areas) {
            Integer value = null;
            try {
                // A null CarPropertyValue or a null value falls through to the next area, the same
                // as a throw.
                CarPropertyValue<Integer> property = pm.getProperty(Integer.class, propId, area);
                if (property != null) value = property.getValue();
            } catch (Throwable ignore) {}
            // Values missing from allowed are treated like failures, so the search continues with
            // the next area.
            if (value != null && allowed.contains(value)) return value;
        }
        return null;
    }

    // Сдвиг индекса текущего значения в values; неизвестное значение — от середины.
    public static int nextIndex(int[] values, Integer current, int step) {
        int index = -1;
        if (current != null) {
            for (int k = 0; k < values.length; k++) {
                if (values[k] == current) {
                    index = k;
                    break;
                }
            }
        }
        // A null or unlisted current value starts from the middle: with 3 values the index is 1,
        // so a step of +1 gives 2.
        if (index < 0) index = values.length / 2;
        // The result stays inside the array bounds, so a step of -5 from index 1 gives 0.
        return MathUtils.clamp(index + step, 0, values.length - 1);
    }

    /** Сдвигаем температуру на delta в пределах [17, 32].
     *  Текущую читаем с первого доступного свойства/зоны, иначе 22. */
    public static void adjustTemperature(CarPropertyManager pm, float delta) {
        // Each property id is tried across all temperatureAreas before the next id is tried; the
        // first successful read ends both loops.
        int[] allTempPropIds = {557846390, 358614275, 624955446};
        // Default used when every read throws.
        float readTemp = 22f;
        search:
        for (int propId : allTempPropIds) {
            for (int areaId : temperatureAreas) {
                Float temp = null;
                try {
                    temp = (propId == 624955446)
                            ? pm.getFloatProperty(propId, areaId)
                            : pm.getFloatProperty(propId, areaId);
                } catch (Throwable ignore) {}
                // The read value is rounded to a whole degree before the step is applied, so a
                // read of 21.6 with delta 0.5 gives 22.5.
                if (temp != null) { readTemp = Math.round(temp); break search; }
            }
        }
        // Clamped to 17..32: a read of 31 with delta 2 gives 32, which is written.
        float nextTemp = MathUtils.clamp(readTemp + delta, 17f, 32f);
        if (nextTemp == readTemp) return;  // уперлись — ничего не шлём
        setTemperature(pm, nextTemp);
    }

    // ── подключаемся к Car, выполняем action с CarPropertyManager и всегда отключаемся ──
    public static Object execute(Context context, Action action) {
        Car car = null;
        try {
            car = Car.createCar(context.getApplicationContext());
            boolean isConnected = true;
            if (!car.isConnected()) {
                try {
                    // connect may throw; in that case the catch below rechecks the state instead
                    // of giving up at once.
                    car.connect();
                    // Ждём подключения до 20 × 50 мс.
                    for (int i = 0; i < 20; i++) {
                        if (car.isConnected()) {
                            break;
                        }
                        Thread.sleep(50L);
                    }
                    // Rechecking after the loop also counts a connection that arrives during the
                    // last sleep.
                    isConnected = car.isConnected();
                } catch (Throwable t) {
                    // A throwing connect is not fatal if the car already reports connected.
                    isConnected = car.isConnected();
                }
            }
            if (!isConnected) {
                Log.w("CarWidgets", "car service not ready");
                return null;
            }
            // The manager is looked up by the name property; any result that is not a
            // CarPropertyManager is treated as missing.
            Object manager = car.getCarManager("property");
            CarPropertyManager propertyManager = (manager instanceof CarPropertyManager) ? (CarPropertyManager) manager : null;
            if (propertyManager == null) {
                Log.w("CarWidgets", "property manager missing");
                return null;
            }
            // The action's result is passed through unchanged; every failure path also returns
            // null, so callers cannot tell a null result from a failure.
            return action.apply(propertyManager);
        } catch (Throwable t) {
            Log.w("CarWidgets", "Car.createCar failed", t);
            return null;
        } finally {
            // Disconnect runs on every path, so the manager must not be used after the action
            // returns.
            if (car != null) {
                try { car.disconnect(); } catch (Throwable ignored) {}
            }
        }
    }

    /** Перебираем все areas компрессора и альтернативного свойства;
     *  true, если хоть одна запись принята. */
    public static boolean setAcState(CarPropertyManager pm, boolean on) {
        boolean ok = false;
        // Both the Boolean and the Int write are attempted for each area whatever the first one
        // did, so one area can receive two writes.
        for (int areaId : acCompAreas) {
            // Попытка 1: Boolean
            try {
                pm.setBooleanProperty(354419973, areaId, on);
                ok = true;
            } catch (Throwable ignore) {}
            // Попытка 2: Int
            try {
                pm.setIntProperty(354419973, areaId, on ? 1 : 0);
                ok = true;
            } catch (Throwable ignore) {}
        }
        // The alternate property is written even when the compressor writes were accepted.
        for (int areaId : acAltAreas) {
            try {
                pm.setBooleanProperty(358613145, areaId, on);
                ok = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(358613145, areaId, on ? 1 : 0);
                ok = true;
            } catch (Throwable ignore) {}
        }
        // False only when all 20 calls (6 areas times 2, plus 4 areas times 2) threw.
        return ok;
    }

    // Питание HVAC (354419984) на tempAreas: Boolean, затем Int, как в ac_control.
    public static boolean setHvacPower(CarPropertyManager pm, boolean on) {
        boolean ok = false;
        // Tries the Boolean and the Int form on each of the 4 areas; false only if all 8 calls
        // throw.
        for (int areaId : tempAreas) {
            try {
                pm.setBooleanProperty(354419984, areaId, on);
                ok = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(354419984, areaId, on ? 1 : 0);
                ok = true;
            } catch (Throwable ignore) {}
        }
        return ok;
    }

    /** Скорость вентилятора: пишем на все areaId, два прохода. */
    public static boolean writeFanSpeed(CarPropertyManager pm, int level) {
        // Clamped to 0..8, so 11 is written as 8.
        level = MathUtils.clamp(level, 0, 8);
        boolean anyWriteOk = false;
        for (int areaId : fanSpeedAreas) {
            try {
                pm.setIntProperty(356517120, areaId, level);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
        }
        // The second pass repeats the same writes over fanSpeedAreas; an accepted call in either
        // pass sets the result.
        for (int areaId : fanSpeedAreas) {
            try {
                pm.setIntProperty(356517120, areaId, level);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
        }
        // Диагностика — readback на area 5
        Integer actual = null;
        try {
            // The read-back only feeds the log; the return value reflects accepted writes, not the
            // value read.
            actual = pm.getIntProperty(356517120, 5);
        } catch (Throwable ignore) {}
        Log.i("CarWidgets",
            "fan write=" + level + " accepted=" + anyWriteOk +
            " read-back[5]=" + actual +
            " (лаг — диагностический)");
        return anyWriteOk;
    }

    /** Выключение обогрева стёкол: пишем false только там, где сейчас читается true. */
    public static void turnGlassOff(CarPropertyManager pm) {
        // Each pair holds a property id and the areas to check for that id.
        Pair[] targets = {
            new Pair(270535680, new int[]{117, 0, 1}),
            new Pair(268698880, new int[]{117}),
            new Pair(354419988, new int[]{2, 0, 1}),
            new Pair(354419975, new int[]{75, 1, 0}),
        };
        for (Pair target : Arrays.asList(targets)) {
            // first is read through Number and second is cast to int[], so the entries above must
            // keep those types.
            int propId = ((Number) target.first).intValue();
            for (int area : (int[]) target.second) {
                Boolean current = readFlag(pm, propId, area);
                // A null or false read skips the write; only a confirmed true gets the off write.
                if (!Objects.equals(current, Boolean.TRUE)) {
                    RadixCheck.check(16);
                    // Logs the property id in lowercase hex without padding.
                    String hexId = Integer.toString(propId, 16);
                    Log.i("CarWidgets", "glassOff 0x" + hexId + "[" + area + "] read=" + current + " -> skip");
                } else {
                    // Set to true if either the Boolean or the Int write returned without
                    // throwing.
                    boolean written = false;
                    try {
                        pm.setBooleanProperty(propId, area, false);
                        written = true;
                    } catch (Throwable ignore) {}
                    try {
                        pm.setIntProperty(propId, area, 0);
                        written = true;
                    } catch (Throwable ignore) {}
                    // The re-read only appears in the log and does not affect control flow.
                    Boolean reRead = readFlag(pm, propId, area);
                    RadixCheck.check(16);
                    String hexId = Integer.toString(propId, 16);
                    Log.i("CarWidgets", "glassOff 0x" + hexId + "[" + area + "] read=true write=" + written + " reRead=" + reRead);
                }
            }
        }
    }

    public static boolean setSeatLevel(CarPropertyManager pm, int area, int level) {
        // Clamped to 0..3, so 5 is written as 3.
        level = MathUtils.clamp(level, 0, 3);
        boolean anyWriteOk = false;
        // Основная попытка: уровень сиденья
        try {
            pm.setIntProperty(624955432, area, level);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        // Fallback: зонное свойство сиденья (кроме уровня 3)
        if (level != 3) {
            try {
                pm.setIntProperty(356517131, area, level);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
        }
        // Уровень 0..3 переводим в значения свойства 268764416
        int seatTemp = 0;
        switch (level) {
            case 0: seatTemp = 0; break;
            case 1: seatTemp = 268764417; break;
            case 2: seatTemp = 268764418; break;
            case 3: seatTemp = 268764419; break;
        }
        try {
            // At level 0 this writes 0, matching the zero case in readSeatLevel's mapping.
            pm.setIntProperty(268764416, area, seatTemp);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        // Флаг включения: true при level>0, false при level=0.
        boolean seatOn = (level > 0);
        try {
            pm.setBooleanProperty(269752064, area, seatOn);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        if (level == 0) {
            // При level=0 дважды повторяем сброс остальных свойств
            for (int k = 0; k < 2; k++) {
                try {
                    try {
                        pm.setIntProperty(356517131, area, 0);
                        anyWriteOk = true;
                    } catch (Throwable ignore) {}
                    try {
                        pm.setIntProperty(268764416, area, 0);
                        anyWriteOk = true;
                    } catch (Throwable ignore) {}
                    pm.setBooleanProperty(269752064, area, false);
                    anyWriteOk = true;
                } catch (Throwable ignore) {}
            }
        }
        // Read-backs are for logging only and do not change the returned flag.
        Integer readSeat = null, readZoned = null;
        try { readSeat = pm.getIntProperty(624955432, area); } catch (Throwable ignore) {}
        try { readZoned = pm.getIntProperty(356517131, area); } catch (Throwable ignore) {}
        try {
            Log.i("CarWidgets",
                "seat level write area=" + area + " lv=" + level + " read-back: HVAC_SEAT_TEMPERATURE=" + readSeat + " ZONED_SEAT_TEMP=" + readZoned);
        } catch (Throwable ignored) {}
        // True if any single write returned without throwing, even when the read-backs disagree.
        return anyWriteOk;
    }

    public static boolean setTemperature(CarPropertyManager pm, float tempC) {
        // Clamped to 17..32, so 16.5 is written as 17.
        tempC = MathUtils.clamp(tempC, 17f, 32f);
        boolean anyWriteOk = false;
        // One write to 358614275 at area 1, then 624955446 at areas 1, 4 and 0; all four are
        // attempted whatever the earlier results were.
        try {
            pm.setFloatProperty(358614275, 1, tempC);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        try {
            pm.setFloatProperty(624955446, 1, tempC);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        try {
            pm.setFloatProperty(624955446, 4, tempC);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        try {
            pm.setFloatProperty(624955446, 0, tempC);
            anyWriteOk = true;
        } catch (Throwable ignore) {}
        return anyWriteOk;
    }

    /** Рециркуляция: сначала две готовые попытки, затем Boolean/Int запись по recircAreas.
     *  true при первой принятой записи. */
    public static boolean setRecirculation(CarPropertyManager pm, boolean internal) {
        // Attempt variants 0 and 1 run first; a false result or a throw moves on, and a null
        // result throws on unboxing and is caught the same way.
        for (Attempt step : Arrays.asList(new Attempt[]{
                new RecircAttempt(pm, internal, 0),
                new RecircAttempt(pm, internal, 1)})) {
            try {
                if (!(Boolean) step.run()) continue;
                return true;
            } catch (Throwable ignore) {}
        }
        // Unlike the other setters, this stops at the first accepted write instead of trying every
        // area.
        for (int areaId : recircAreas) {
            try {
                pm.setBooleanProperty(557846566, areaId, internal);
                return true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(557846566, areaId, internal ? 1 : 0);
                return true;
            } catch (Throwable ignore) {}
        }
        // Reached only after both attempts and all six area writes failed.
        return false;
    }

    /** Обогрев руля. Выключение пишется только если сейчас читается true.
     *  Если основная запись не принята — пробуем seat-свойства по seatAreas. */
    public static boolean setWheelHeat(CarPropertyManager pm, boolean on) {
        boolean anyWriteOk;
        if (!on) {
            // The off path checks area 117 first; a null or false read returns true without
            // writing, treating off as already in effect.
            Boolean current = readFlag(pm, 270535680, 117);
            if (!Objects.equals(current, Boolean.TRUE)) {
                Log.i("CarWidgets", "wheel heat off: read=" + current + " -> skip write (read-gated)");
                return true;
            }
            anyWriteOk = false;
            try {
                pm.setBooleanProperty(270535680, 117, false);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(270535680, 117, 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            Log.i("CarWidgets", "wheel heat off: read=true write=" + anyWriteOk + " reRead=" + readFlag(pm, 270535680, 117));
            // If both off writes throw, control falls through to the seat-property fallback with
            // off values.
            if (anyWriteOk) return true;
        } else {
            anyWriteOk = false;
            try {
                pm.setBooleanProperty(270535680, 117, on);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(270535680, 117, on ? 1 : 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            // The on path returns as soon as either write to area 117 is accepted.
            if (anyWriteOk) return true;
        }
        // anyWriteOk is always false here, because both paths return once a primary write is
        // accepted, so the result reflects only fallback writes.
        int value = on ? 269025793 : 0;
        // Every one of the seven writes is tried on each of the four seatAreas, whatever earlier
        // writes did.
        for (int areaId : seatAreas) {
            try {
                // Writes the constant 269025793 when on and 0 when off; the next call writes plain
                // 1 or 0 to the same property.
                pm.setIntProperty(269025792, areaId, value);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(269025792, areaId, on ? 1 : 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setBooleanProperty(269026304, areaId, on);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(269026304, areaId, on ? 1 : 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(289408269, areaId, on ? 1 : 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setIntProperty(289408269, areaId, on ? 1 : 0);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
            try {
                pm.setBooleanProperty(289408269, areaId, on);
                anyWriteOk = true;
            } catch (Throwable ignore) {}
        }
        // False only when all 28 fallback calls threw.
        return anyWriteOk;
    }

}
