/*
 * Checks the rules under the voice commands by calling the parser, splitter, climate commands and
 * scaling helpers directly rather than through speech. Each climate check runs a command object
 * through HvacController.execute against ShadowCarPropertyManager, then reads back what was
 * written under a property id and area. setUp resets the shadow before every test, so a null read
 * means the command wrote nothing. The last test is the exception: it builds the real service and
 * reads the toast it posts to see how brightness percentages come out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testhost.ShadowCarPropertyManager;

/** The rules under the voice commands: parsing, HVAC clamps and fallbacks, volume and brightness scaling. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
    Context context;

    @Before
    public void setUp() {
        ShadowCarPropertyManager.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Joins the six parsed fields with "|" in a fixed order. String concatenation prints a missing
     * field as "null", which is why the expected rows spell absent parts that way.
     */
    static String fields(VoiceCommand c) {
        return c.intent + "|" + c.action + "|" + c.direction + "|" + c.position + "|" + c.value + "|" + c.unit;
    }

    /**
     * Builds a command with only action, value and unit chosen. Direction and position are always
     * null, and the other text fields are fixed, so the climate code sees nothing but the number
     * and its unit.
     */
    static VoiceCommand cmd(String action, Integer value, String unit) {
        return new VoiceCommand("x", action, null, null, value, unit, "");
    }

    /**
     * Passes the Robolectric application context, so every command here goes through the same
     * entry point the service uses.
     */
    Object run(Action action) {
        return HvacController.execute(context, action);
    }

    @Test
    public void parserReadsIntentActionSidesNumbersAndUnits() {
        String[][] table = {
            {"опусти правые окна", "window_control|set|right|both|null|null"},
            {"закрой задние окна", "window_control|unset|both|rear|null|null"},
            {"открой все окна наполовину", "window_control|set|both|both|50|percent"},
            {"открой окно слева спереди", "window_control|set|left|front|null|null"},
            {"поставь температуру 25 градусов", "change_ac_temp|set|null|null|25|degree"},
            {"установи температуру двадцать два", "change_ac_temp|set|null|null|22|number"},
            {"сделай прохладнее", "change_ac_temp|decrease|null|null|null|null"},
            {"подогрев сиденья пассажира на максимум", "seat_heat|null|right|null|100|percent"},
            {"громкость сто процентов", "volume_control|null|null|null|100|percent"},
            {"включи свежий воздух", "recirc_control|unset|null|null|null|null"},
            {"обдув лобового стекла", "vent_direction|null|null|null|null|null"},
            {"какая температура на улице", "weather_query|null|null|null|null|null"},
            {"включи музыку", "open_app|set|null|null|null|null"},
            {"спой песню", "null|null|null|null|null|null"},
            // A closing verb with a max word closes fully; a part with no action word takes the one before.
            {"закрой окно пассажира полностью", "window_control|unset|right|null|null|null"},
            {"багажник", "trunk_control|unset|null|null|null|null", "unset"},
        };
        for (String[] row : table) {
            // An optional third column is passed to parse as the action carried over from the part
            // before. Two-column rows pass null, so those phrases must carry their own action
            // word.
            assertEquals(row[0], row[1], fields(CommandProcessor.parse(row[0], row.length > 2 ? row[2] : null)));
        }
    }

    @Test
    public void conjunctionsSplitOnlyBeforeANewObject() {
        // The verb is copied into the second part because "руля" follows "и" as a new object. The
        // face-and-feet phrase after it stays whole, since "ноги" is only a second direction.
        assertEquals(Arrays.asList("включи подогрев сидений", "включи подогрев руля"), CommandProcessor.split("включи подогрев сидений и руля"));
        assertEquals(Arrays.asList("обдув в лицо и ноги"), CommandProcessor.split("обдув в лицо и ноги"));
        // The comma with "а потом" splits too, and the output is lower-cased ("Включи" comes back
        // as "включи").
        assertEquals(Arrays.asList("включи рециркуляцию", "выключи звук"), CommandProcessor.split("Включи рециркуляцию, а потом выключи звук"));
    }

    @Test
    public void temperatureClampsAndPercentMapping() {
        // 40 as a plain number is above the top of the range and clamps to 32. The percent points
        // fit a 17–32 span: 1% gives 17, and 50% lands midway at 24.5.
        run(new CarClimateCommand(cmd(null, 40, "number"), 0));
        assertEquals(32f, ShadowCarPropertyManager.value(624955446, 1));
        run(new CarClimateCommand(cmd(null, 1, "percent"), 0));
        assertEquals(17f, ShadowCarPropertyManager.value(624955446, 1));
        run(new CarClimateCommand(cmd(null, 50, "percent"), 0));
        assertEquals(24.5f, ShadowCarPropertyManager.value(624955446, 1));
        // Setting a temperature also leaves 1 at 354419984 area 5, the same value
        // VoiceServiceTest's acOn reads.
        assertEquals(1, ShadowCarPropertyManager.value(354419984, 5));
        // Clears the writes from above, so the null check that follows sees only what the next
        // command writes.
        ShadowCarPropertyManager.reset();
        // A reading of 31.6 rounds to 32, so one degree warmer sends nothing.
        ShadowCarPropertyManager.put(557846390, 1, 31.6f);
        run(new CarClimateCommand(cmd("increase", 1, "degree"), 0));
        assertNull(ShadowCarPropertyManager.value(624955446, 1));
        // 20 percent is a 3-degree step (see getTemperatureStep below). From the 31.6 reading
        // rounded to 32, that gives 32 − 3 = 29.
        run(new CarClimateCommand(cmd("decrease", 20, "percent"), 0));
        assertEquals(29f, ShadowCarPropertyManager.value(624955446, 1));
        // With no value and no direction to step, the command returns false and leaves its message
        // in the static lastError.
        assertEquals(false, run(new CarClimateCommand(cmd("set", null, null), 0)));
        assertEquals("температура: не распознал значение", VoiceCommandExecutor.lastError);
    }

    @Test
    public void fanAndSeatLevelsClamp() {
        // 5 percent of the fan range still gives the lowest level, 1, rather than 0. A plain 12
        // clamps to the top level, 8.
        run(new CarClimateCommand(cmd(null, 5, "percent"), 2));
        assertEquals(1, ShadowCarPropertyManager.value(356517120, 5));
        run(new CarClimateCommand(cmd(null, 12, "number"), 2));
        assertEquals(8, ShadowCarPropertyManager.value(356517120, 5));
        // With the current fan reading at -1, increase still reports true, and area 0 keeps its
        // -1.
        ShadowCarPropertyManager.put(356517120, 0, -1);
        assertEquals(true, run(new CarClimateCommand(cmd("increase", null, null), 2)));
        assertEquals(-1, ShadowCarPropertyManager.value(356517120, 0));
        // 50 percent of a 0–3 seat scale is 1.5, which comes out as level 2. A plain 5 clamps to
        // 3, and increase at 3 stays at 3.
        run(new SeatHeatCommand(cmd(null, 50, "percent"), Arrays.asList(1)));
        assertEquals(2, ShadowCarPropertyManager.value(624955432, 1));
        run(new SeatHeatCommand(cmd(null, 5, "number"), Arrays.asList(4)));
        assertEquals(3, ShadowCarPropertyManager.value(624955432, 4));
        run(new SeatHeatCommand(cmd("increase", null, null), Arrays.asList(4)));
        assertEquals(3, ShadowCarPropertyManager.value(624955432, 4));
        assertEquals(268764419, ShadowCarPropertyManager.value(268764416, 4));
    }

    @Test
    public void refusedPropertiesFallBack() {
        // Wheel heat off is read-gated: nothing reads true, so nothing is written.
        assertEquals(true, run(pm -> HvacController.setWheelHeat((android.car.hardware.property.CarPropertyManager) pm, false)));
        assertNull(ShadowCarPropertyManager.value(270535680, 117));
        // Once the first wheel-heat property is refused, turning heat on falls back to writing 1
        // at 269025792 and true at 289408269.
        ShadowCarPropertyManager.refuse(270535680);
        assertEquals(true, run(pm -> HvacController.setWheelHeat((android.car.hardware.property.CarPropertyManager) pm, true)));
        assertEquals(1, ShadowCarPropertyManager.value(269025792, 117));
        assertEquals(true, ShadowCarPropertyManager.value(289408269, 0));
        // Both recirculation attempts fail on the refused global area; the area list is tried next.
        ShadowCarPropertyManager.reset();
        ShadowCarPropertyManager.refuse(557846566);
        assertEquals(false, run(new RecircAction(true)));
        ShadowCarPropertyManager.reset();
        // A refused door-position property makes the trunk action return false.
        ShadowCarPropertyManager.refuse(DOOR_POS);
        assertEquals(false, run(new TrunkAction(0x20000000, true, 1)));
    }

    static final int DOOR_POS = 373295872;

    @Test
    public void volumeAndTemperatureSteps() {
        // The level appears to be max × percent / 100 rounded: 10% of 15 is 1.5, giving 2. Any
        // nonzero percent gives at least 1 (5% of 5 is 0.25, giving 1). 150% is held at the
        // maximum, 15.
        assertEquals(2, VoiceCommandExecutor.percentToLevel(15, 10));
        assertEquals(1, VoiceCommandExecutor.percentToLevel(5, 5));
        assertEquals(0, VoiceCommandExecutor.percentToLevel(15, 0));
        assertEquals(15, VoiceCommandExecutor.percentToLevel(15, 150));
        // A small plain number is read as tens (3 becomes 30), while 25 is kept as it is. A value
        // in degrees gives no amount at all.
        assertEquals(Integer.valueOf(30), VoiceCommandExecutor.getAmount(cmd(null, 3, "number")));
        assertEquals(Integer.valueOf(25), VoiceCommandExecutor.getAmount(cmd(null, 25, "number")));
        assertNull(VoiceCommandExecutor.getAmount(cmd(null, 20, "degree")));
        // 20 percent is a 3-degree step, which fits 15 × 20 / 100. 2 percent gives 0.5 rather than
        // 0.3, and no value defaults to 2 degrees.
        assertEquals(3f, VoiceCommandExecutor.getTemperatureStep(cmd(null, 20, "percent")), 0f);
        assertEquals(0.5f, VoiceCommandExecutor.getTemperatureStep(cmd(null, 2, "percent")), 0f);
        assertEquals(2f, VoiceCommandExecutor.getTemperatureStep(cmd(null, null, null)), 0f);
    }

    @Test
    public void brightnessScalesPercentToBacklight() throws Exception {
        // The service is only created, never started, because process needs just a context-bearing
        // service to run each phrase.
        VoiceAssistantService service = Robolectric.buildService(VoiceAssistantService.class, new Intent()).create().get();
        String[][] table = {
            {"яркость на пять", "Яркость: 50%"},
            {"сделай ярче", "Яркость: 65%"},
            {"сделай темнее на двадцать процентов", "Яркость: 35%"},
            {"выключи яркость", "Яркость: минимум"},
        };
        for (String[] row : table) {
            // Reset for each row, so showedToast only matches the toast that row's phrase
            // produced.
            ShadowToast.reset();
            assertTrue(row[0], CommandProcessor.process(service, row[0]).matched);
            // The toast is only seen after the main looper has run what process posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(row[0], ShadowToast.showedToast(row[1]));
        }
        // A bare "яркость" has no level or direction, so it comes back unmatched with a message
        // asking for the level.
        CommandResult noLevel = CommandProcessor.process(service, "яркость");
        assertEquals(false, noLevel.matched);
        assertEquals("яркость: уточни уровень", noLevel.message);
    }
}
