/*
 * Value object with seven final fields describing one parsed command part.
 */
package unnamed;

/**
 * One parsed command part: intent (an executeCommand name), action (increase / decrease / set /
 * unset), direction (left / right / both), position (front / rear / both), value, unit (degree /
 * percent / number) and the part's text.
 */
public final class VoiceCommand {
    public final String intent;
    public final String action;
    public final String direction;
    public final String position;
    /**
     * Boxed, so a part without a number can carry null; unit describes this value.
     */
    public final Integer value;
    public final String unit;
    public final String text;

    public VoiceCommand(String intent, String action, String direction, String position, Integer value, String unit, String text) {
        this.intent = intent;
        this.action = action;
        this.direction = direction;
        this.position = position;
        this.value = value;
        this.unit = unit;
        this.text = text;
    }
}
