/*
 * Turns one recognised phrase into commands: process splits it, parses every part and sends those
 * with an intent to VoiceCommandExecutor.executeCommand, carrying the last action found into later
 * parts. split itself uses intentOf and parse to decide where parts begin, and number reads the
 * first numeric value.
 */
package unnamed;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Russian text to VoiceCommands, run through VoiceCommandExecutor.executeCommand. The text is split
 * at the conjunctions of RussianKeywordPatterns; a part naming no intent stands for the part before
 * it with its last word replaced, when that names another object, else it stays with that part. A
 * part with no action word takes the action of the part before it.
 */
public final class CommandProcessor {
    // Checked in order, the first match names the intent; open_app also takes findAppGroup's words.
    static final String[][] INTENTS = {
        {"weather_query", "погод|на улице|за окном"},
        {"time_query", "котор\\S* час|сколько времени|врем[яеи]"},
        {"display_mode", "ночн|дневн|ночь"},
        {"change_fan_speed", "вентил|скорост"},
        {"vent_direction", "обдув|направлен|поток|дуй|дуть"},
        {"glass_heat", "(?=.*(?:обогрев|подогрев|нагре|прогре|дефрост))(?=.*(?:стекл|лобов|зеркал))"},
        {"wheel_heat", "(?=.*(?:обогрев|подогрев|нагре|прогре))(?=.*рул)"},
        {"seat_heat", "сиден|сидень|кресл|сидуш"},
        {"climate_boost", "прогре|охлади|охлажд|выстуд|согре"},
        {"window_control", "окн|окош|форточ|стекл"},
        {"trunk_control", "багажн|капот|пят\\S* двер"},
        {"recirc_control", "рецирк|циркул|свеж|наружн|забор"},
        {"ac_control", "кондиц|кондей|компрессор|климат"},
        {"change_ac_temp", "температур|градус|тепл|холодн|прохлад|жарче|горяч"},
        {"regen_level", "рекуп|регенер"},
        {"drive_mode", "спорт|sport|эко|eco|комфорт|comfort|режим"},
        {"volume_control", "громк|звук|тише|громче|тишин"},
        {"brightness_control", "яркост|ярче|темнее|тусклее|подсветк"},
        {"open_app", "настройк|параметр"},
    };
    /**
     * Compiled in the static block at the same index as INTENTS, so intentOf can return
     * INTENTS[i][0] for pattern i.
     */
    static final Pattern[] INTENT_PATTERNS = new Pattern[INTENTS.length];
    static final Pattern CONJUNCTIONS;
    /**
     * parse uses it to turn a "set" of recirc_control into "unset".
     */
    static final Pattern FRESH_AIR = Pattern.compile("свеж|наруж|забор|снаружи");

    static {
        for (int i = 0; i < INTENTS.length; i++) {
            INTENT_PATTERNS[i] = Pattern.compile(INTENTS[i][1]);
        }
        List<String> words = new ArrayList<>();
        for (String phrase : RussianKeywordPatterns.conjunctionPhrases) {
            words.add(Pattern.quote(phrase.trim()));
        }
        // Longer phrases first, so "а затем" is taken whole.
        words.sort((a, b) -> b.length() - a.length());
        // The lookarounds need whitespace on both sides, so a conjunction splits only as a
        // separate word inside the text, never at its start or end nor within a longer word; split
        // trims the leftover spaces.
        CONJUNCTIONS = Pattern.compile("(?<=\\s)(?:" + String.join("|", words) + ")(?=\\s)");
    }

    public static CommandResult process(VoiceAssistantService service, String text) throws IOException, InterruptedException {
        // Cleared first so the result carries only an error raised during this call.
        VoiceCommandExecutor.lastError = null;
        boolean matched = false;
        String action = null;
        for (String part : split(text)) {
            VoiceCommand command = parse(part, action);
            // Taken even from parts with no intent, so an action word there still reaches later
            // parts.
            action = command.action;
            // A part that fails does not stop later parts; matched is true if any part executed.
            if (command.intent != null && VoiceCommandExecutor.executeCommand(service, command)) {
                matched = true;
            }
        }
        return new CommandResult(matched, VoiceCommandExecutor.lastError);
    }

    public static List<String> split(String text) {
        // Pieces are cut from the normalized text, so every part is normalized; empty text gives
        // an empty list.
        String normalized = StringUtils.normalize(text);
        List<String> parts = new ArrayList<>();
        Matcher conjunction = CONJUNCTIONS.matcher(normalized);
        int start = 0;
        String joiner = "";
        while (true) {
            boolean found = conjunction.find();
            String piece = normalized.substring(start, found ? conjunction.start() : normalized.length()).trim();
            if (!piece.isEmpty()) {
                if (parts.isEmpty() || intentOf(piece) != null) {
                    parts.add(piece);
                } else {
                    String before = parts.get(parts.size() - 1);
                    // Trace: before "подогрев сиденья" and a piece "руля" that names no intent
                    // give "подогрев руля"; if before has no space, lastIndexOf gives -1 and the
                    // piece is parsed alone.
                    VoiceCommand replaced = parse(before.substring(0, before.lastIndexOf(' ') + 1) + piece, null);
                    // In that trace wheel_heat differs from seat_heat, so "подогрев руля" becomes
                    // its own part; a rewrite with no intent or the same target is merged instead.
                    if (replaced.intent != null && !target(replaced).equals(target(parse(before, null)))) {
                        parts.add(replaced.text);
                    } else {
                        // The merge keeps the conjunction, so parse of the joined text sees words
                        // from both halves, such as two side words giving direction both.
                        parts.set(parts.size() - 1, before + " " + joiner + " " + piece);
                    }
                }
            }
            if (!found) {
                return parts;
            }
            joiner = conjunction.group();
            start = conjunction.end();
        }
    }

    /**
     * Key of intent, direction and position, with "null" for absent ones; action and value are
     * ignored, so seat_heat|left|both differs from seat_heat|right|both.
     */
    static String target(VoiceCommand command) {
        return command.intent + "|" + command.direction + "|" + command.position;
    }

    public static String intentOf(String text) {
        // Order decides overlaps: "обогрев лобового стекла" hits glass_heat before
        // window_control's "стекл", and "прогрей руль" hits wheel_heat before climate_boost.
        for (int i = 0; i < INTENTS.length; i++) {
            if (INTENT_PATTERNS[i].matcher(text).find()) {
                return INTENTS[i][0];
            }
        }
        return VoiceCommandExecutor.findAppGroup(text) != null ? "open_app" : null;
    }

    // One part, already lower case with "ё" as "е"; with no action word it takes previousAction.
    public static VoiceCommand parse(String text, String previousAction) {
        String intent = intentOf(text);
        // Checked in the order increase, decrease, unset, set, so a text with words of two groups
        // takes the earlier one.
        String action = any(RussianKeywordPatterns.increasePatterns, text) ? "increase"
                : any(RussianKeywordPatterns.decreasePatterns, text) ? "decrease"
                : any(RussianKeywordPatterns.deactivatePatterns, text) ? "unset"
                : any(RussianKeywordPatterns.activatePatterns, text) ? "set" : previousAction;
        // "включи свежий воздух" asks for outside air, that is recirculation off.
        if ("recirc_control".equals(intent) && "set".equals(action) && FRESH_AIR.matcher(text).find()) {
            action = "unset";
        }
        // Each side also counts for its own axis through the plain flags: rightSide alone gives
        // direction right and, below, position both.
        boolean rightSide = RussianKeywordPatterns.rightSidePattern.matcher(text).find();
        boolean leftSide = RussianKeywordPatterns.leftSidePattern.matcher(text).find();
        boolean frontSide = RussianKeywordPatterns.frontSidePattern.matcher(text).find();
        boolean backSide = RussianKeywordPatterns.backSidePattern.matcher(text).find();
        boolean right = rightSide || RussianKeywordPatterns.rightPattern.matcher(text).find();
        boolean left = leftSide || RussianKeywordPatterns.leftPattern.matcher(text).find();
        boolean front = frontSide || RussianKeywordPatterns.frontPattern.matcher(text).find();
        boolean back = backSide || RussianKeywordPatterns.backPattern.matcher(text).find();
        boolean all = RussianKeywordPatterns.allPattern.matcher(text).find();
        String direction = right && left ? "both" : right ? "right" : left ? "left" : null;
        String position = front && back ? "both" : front ? "front" : back ? "rear" : null;
        // Plural side words ("правые", "задние") and "все" take in the whole other axis.
        if (direction == null && (frontSide || backSide || all)) {
            direction = "both";
        }
        if (position == null && (rightSide || leftSide || all)) {
            position = "both";
        }
        Integer value = number(text);
        String unit = RussianKeywordPatterns.degreePattern.matcher(text).find() ? "degree"
                : RussianKeywordPatterns.percentPattern.matcher(text).find() ? "percent" : null;
        if (value == null) {
            // With a closing or off verb a max word means all the way closed or off: no value.
            value = RussianKeywordPatterns.maxPattern.matcher(text).find() ? ("unset".equals(action) ? null : Integer.valueOf(100))
                    : RussianKeywordPatterns.minPattern.matcher(text).find() ? Integer.valueOf(1)
                    : RussianKeywordPatterns.middlePattern.matcher(text).find() ? Integer.valueOf(50) : null;
            // Unit becomes percent only when a max, min or middle word supplied the value;
            // otherwise it keeps the degree or percent match, or stays null.
            if (value != null) {
                unit = "percent";
            }
        } else if (unit == null) {
            unit = "number";
        }
        return new VoiceCommand(intent, action, direction, position, value, unit, text);
    }

    static boolean any(List<Pattern> patterns, String text) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    // The first number: digits, or number words with tens plus units ("двадцать два" = 22).
    public static Integer number(String text) {
        Matcher digits = Pattern.compile("\\d+").matcher(text);
        // Digits win over number words anywhere in the text, and only the first run of digits
        // counts: "на 22 градуса" gives 22.
        if (digits.find()) {
            return NumberParser.toIntOrNull(digits.group());
        }
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            Integer first = RussianKeywordPatterns.numberWordValues.get(words[i]);
            if (first == null) {
                continue;
            }
            int total = first;
            int last = first;
            while (i + 1 < words.length) {
                Integer next = RussianKeywordPatterns.numberWordValues.get(words[i + 1]);
                // Words chain only after exactly 100 with a value below 100, or after a round ten
                // of 20 or more with a value below 10; a zero never chains. Values 100, 20, 2 give
                // 122; 20 then 100 stops at 20; 5 then 2 stops at 5.
                if (next == null || next == 0 || !(last == 100 ? next < 100 : last >= 20 && last % 10 == 0 && next < 10)) {
                    break;
                }
                total += next;
                last = next;
                i++;
            }
            // Only the first run of number words counts; later numbers are ignored.
            return total;
        }
        return null;
    }
}
