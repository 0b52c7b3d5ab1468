/*
 * Holds a fixed vocabulary for reading Russian spoken-style commands: compiled regular expressions
 * for units, for raise, lower, switch-on and switch-off verbs, for seat or side positions, for
 * all, max, min and middle, plus joining phrases and number words with their integer values.
 * Everything is a static field filled once during class initialization, and the class is abstract,
 * so callers use the fields directly. The four verb lists go through compilePatterns, which keeps
 * them in source order. No pattern is compiled with a case-insensitive flag, so lowercase input is
 * what they match. No pattern is anchored, so whether one must cover a whole word or only a
 * fragment depends on whether the caller uses find or matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Russian keyword patterns and number words used to parse commands.
 */
public abstract class RussianKeywordPatterns {

    // Patterns for degree and percent units
    public static final Pattern degreePattern = Pattern.compile("град(?:ус(?:ов)?|уса|усы)?");
    /**
     * The full word and its inflected endings need no boundary, while the short form "проц" is
     * guarded by \b, and a literal "%" sign is accepted as well.
     */
    public static final Pattern percentPattern = Pattern.compile("процент(?:ов|а|ы)?|проц\\b|%");
    
    // Patterns to increase / decrease / activate / deactivate parameters
    public static final ArrayList<Pattern> increasePatterns = compilePatterns(Arrays.asList(new String[]{
            "увелич(?:ить|иваю|ил|ила|ено|ение|ь)",
            "повыш(?:ать|аю|ал|ала|ение|ай)",
            "повыс(?:ь|ить)",
            "прибав(?:ить|лю|ил|ила|ь)",
            "добав(?:ить|лю|ил|ила|ь)",
            "усил(?:ить|иваю|ил|ила|ение|ь)",
            "накрут(?:и|ить|ь)",
            "подкрут(?:и|ить|ь)",
            "выше",
            "больше",
            "сильнее",
            "теплее",
            "горячее",
            "жарче",
            "громче",
            "ярче"
    }));

    /**
     * Comparative adverbs such as "ниже" or "тише" sit next to verb stems, so a phrase like
     * "сделай тише" is classed as a decrease even though it contains no decrease verb.
     */
    public static final ArrayList<Pattern> decreasePatterns = compilePatterns(Arrays.asList(new String[]{
            "уменьш(?:ить|аю|ил|ила|ение|и)",
            "пониж(?:ать|аю|ал|ала|ение)",
            "пониз(?:ить|ь)",
            "сниж(?:ить|аю|ал|ала|ение)",
            "сниз(?:ить|ь)",
            "убав(?:ить|лю|ил|ила|ь)",
            "ослаб(?:ить|иваю|ил|ила|ение|ь)",
            "холоднее",
            "прохладнее",
            "ниже",
            "меньше",
            "слабее",
            "тише",
            "темнее",
            "тусклее"
    }));

    /**
     * Entries are unanchored stems, so with find a short stem can match inside a longer word; for
     * example "пус(?:ти...)" also matches the tail of "запусти". "опус..." (lower) is listed here,
     * while its counterpart "под(ними...)" is in deactivatePatterns.
     */
    public static final ArrayList<Pattern> activatePatterns = compilePatterns(Arrays.asList(new String[]{
            "установ(?:ить|лю|ил|ила|ь|и|им|ите)",
            "зада(?:ть|ю|л|ла|й|йте)",
            "выстав(?:ить|лю|ил|ила|ь|и|ьте|им)",
            "постав(?:ить|лю|ил|ила|ь|им|ьте)",
            "став(?:ить|лю|ил|ила|ь|им)",
            "смен(?:ить|ю|ил|ила|ь|и|ите)",
            "сдел(?:ать|ай|аю|айте)",
            "вкл(?:ючи|ючай|ючить|ючите|ючайте|ючим|ючимте)",
            "откр(?:ой|ойте|ыть|ывайте|ывать)",
            "опус(?:ти|кай|тить|тите|тим)",
            "запус(?:ти|кай|тить|тите|кайте|тим)",
            "запуск",
            "вруб(?:и|ить|ай|айте)",
            "пус(?:ти|кай|тить)",
            "пущ(?:ай|айте)",
            "переключ(?:и|ить|ите|им|айте)"
    }));

    /**
     * Only the "стоп" entry carries lookarounds, so it matches just when no lowercase Cyrillic
     * letter touches it on either side: "стоп" matches, but "стопка" does not. "откл" and "убрать"
     * also appear as bare alternatives, so the short forms count on their own.
     */
    public static final ArrayList<Pattern> deactivatePatterns = compilePatterns(Arrays.asList(new String[]{
            "убер(?:и|ать|ай)|убрать|убирать",
            "выкл(?:ючи|ючай|ючить|ючите|ючайте|ючим|ючимте|ючать)",
            "откл(?:ючи|ючай|ючить)|откл",
            "отмен(?:а|и|яй|ять|ить)",
            "закр(?:ой|ойте|ыть|ывайте|ывать)",
            "под(?:ними|нимай|нимайте|нимать|нять)",
            "выруб(?:и|ить|ай|айте)",
            "отруб(?:и|ить|ай|айте|им)",
            "останов(?:и|ить|ите)",
            "приостанов(?:и|ить)",
            "заглуш(?:и|ить|айте|ай)",
            "погас(?:и|ить)",
            "прекрат(?:и|ить|ите)",
            "(?<![а-яё])стоп(?![а-яё])"
    }));

    // Right, left, front and back position patterns
    public static final Pattern rightPattern = Pattern.compile("прав(?:о|ый|ая|ое|ому|ой)|справ[оа]|пассажир(?:а|у|ское|ская|скому|ы|ского|ам|)");
    /**
     * The plural form marks a whole side, in contrast to rightPattern's singular forms. The ".*"
     * in "все.*правые" does not cross a line break, because DOTALL is not set.
     */
    public static final Pattern rightSidePattern = Pattern.compile("правые|все.*правые|правые.*все");
    /**
     * Driver and pilot words are grouped with left, just as passenger words are grouped with right
     * in rightPattern.
     */
    public static final Pattern leftPattern = Pattern.compile("лев(?:о|ый|ая|ое|ому|ой)|слев[ао]|водител(?:ь|я|ю|ем|ское|ская|скому|ской)|пилот(?:а|у|ом)");
    /**
     * Mirrors rightSidePattern for the left side: either word order with "все" is accepted, and so
     * is "левые" alone.
     */
    public static final Pattern leftSidePattern = Pattern.compile("левые|все.*левые|левые.*все");
    /**
     * Singular front forms plus the adverb "спереди"; the plural "передние" is left to
     * frontSidePattern.
     */
    public static final Pattern frontPattern = Pattern.compile("передн(?:ий|яя|ее|ему|им|ей)|спереди");
    /**
     * Same three-way alternation as the other side patterns, applied to the front plural
     * "передние".
     */
    public static final Pattern frontSidePattern = Pattern.compile("передние|все.*передние|передние.*все");
    /**
     * Singular back forms plus the adverb "сзади"; the plural "задние" is handled by
     * backSidePattern.
     */
    public static final Pattern backPattern = Pattern.compile("задн(?:ий|яя|ее|ему|им|ей)|сзади");
    /**
     * Same structure as frontSidePattern, applied to "задние".
     */
    public static final Pattern backSidePattern = Pattern.compile("задние|все.*задние|задние.*все");

    /**
     * The lookarounds reject a match inside a longer word in either case. For "всем", "вс[её]"
     * first matches "все", but the lookahead sees "м" and fails, so the engine backtracks to the
     * "всем" alternative. For "всегда", every alternative is followed by a letter, so nothing
     * matches.
     */
    public static final Pattern allPattern = Pattern.compile("(?<![а-яёА-ЯЁ])(?:вс[её]|весь|всем|всех|всю)(?![а-яёА-ЯЁ])");
    
    /**
     * Besides "максимум" and "максимальн...", the forms of "полный" and "полностью" also count as
     * max.
     */
    public static final Pattern maxPattern = Pattern.compile("макс(?:имум|имальн)|наибольш|полн(?:ый|ая|ое|ые|остью)");
    /**
     * Only two stems are listed here, with no counterpart to the "полн" forms in maxPattern.
     */
    public static final Pattern minPattern = Pattern.compile("мин(?:имум|имальн)|наименьш");
    /**
     * Words meaning half ("половин", "наполовин") are treated the same as "middle".
     */
    public static final Pattern middlePattern = Pattern.compile("средн(?:ий|яя|ее|юю|е)|середин|половин|наполовин");

    // Conjunction phrases that join parts of a phrase
    public static final List<String> conjunctionPhrases = Arrays.asList(new String[]{
                " и ",
                " затем ",
                " а затем ",
                " потом ",
                " а еще ",
                " а потом ",
                " после этого ",
                " после того ",
                " далее ",
                " дальше ",
                " также ",
                " так же "
    });

    // Number words mapped to their values
    public static final Map<String, Integer> numberWordValues = MapHelpers.mapOf(new Pair[]{

            new Pair("ноль", 0),
            new Pair("ноля", 0),
            new Pair("один", 1),
            new Pair("одна", 1),
            new Pair("одно", 1),
            new Pair("одну", 1),
            new Pair("единица", 1),
            new Pair("единицы", 1),
            new Pair("единицу", 1),  
            new Pair("первый", 1),
            new Pair("первое", 1),
            new Pair("первая", 1),
            new Pair("первую", 1),
                                                               
            new Pair("два", 2),
            new Pair("две", 2),
            new Pair("двойка", 2),
            new Pair("двойки", 2),
            new Pair("двойку", 2),
            new Pair("второй", 2),
            new Pair("второе", 2),
            new Pair("вторая", 2),
            new Pair("вторую", 2),

            new Pair("три", 3),
            new Pair("третья", 3),
            new Pair("третью", 3),
            new Pair("третий", 3),
            new Pair("третье", 3),

            new Pair("четыре", 4),
            new Pair("четвертый", 4),
            new Pair("четвертое", 4),
            new Pair("четвертая", 4),
            new Pair("четвертую", 4),
            new Pair("четвёртый", 4),
            new Pair("четвёртое", 4),
            new Pair("четвёртая", 4),
            new Pair("четвёртую", 4),


            new Pair("пять", 5),
            new Pair("пятый", 5),
            new Pair("пятое", 5),
            new Pair("пятая", 5),
            new Pair("пятую", 5),

            new Pair("шесть", 6),
            new Pair("шестой", 6),
            new Pair("шестое", 6),
            new Pair("шестая", 6),
            new Pair("шестую", 6),

            new Pair("семь", 7),
            new Pair("седьмой", 7),
            new Pair("седьмое", 7),
            new Pair("седьмая", 7),
            new Pair("седьмую", 7),

            new Pair("восемь", 8),
            new Pair("восьмой", 8),
            new Pair("восьмое", 8),
            new Pair("восьмая", 8),
            new Pair("восьмую", 8),

            new Pair("девять", 9),
            new Pair("девятый", 9),
            new Pair("девятое", 9),
            new Pair("девятая", 9),
            new Pair("девятую", 9),

            new Pair("десять", 10),
            new Pair("десятка", 10),
            new Pair("десятый", 10),
            new Pair("десятое", 10),
            new Pair("десятая", 10),
            new Pair("десятую", 10),

            new Pair("одиннадцать", 11),

            new Pair("двенадцать", 12),

            new Pair("тринадцать", 13),

            new Pair("четырнадцать", 14),

            new Pair("пятнадцать", 15),

            new Pair("шестнадцать", 16),

            new Pair("семнадцать", 17),
            new Pair("семьнадцать", 17),
            new Pair("семнацать", 17),
            new Pair("семьнацать", 17),
            new Pair("семнадцять", 17),
            new Pair("семьнадцять", 17),

            new Pair("восемнадцать", 18),

            new Pair("девятнадцать", 19),

            new Pair("двадцать", 20),
            new Pair("тридцать", 30),
            new Pair("сорок", 40),
            new Pair("пятьдесят", 50),
            new Pair("шестьдесят", 60),
            new Pair("семьдесят", 70),
            new Pair("восемьдесят", 80),
            new Pair("девяносто", 90),
            new Pair("сто", 100),

            new Pair("одного", 1),
            new Pair("одной", 1),
            new Pair("одному", 1),
            new Pair("двух", 2),
            new Pair("двум", 2),
            new Pair("двумя", 2),
            new Pair("трёх", 3),
            new Pair("трех", 3),
            new Pair("трём", 3),
            new Pair("трем", 3),
            new Pair("тремя", 3),
            new Pair("четырёх", 4),
            new Pair("четырех", 4),
            new Pair("четырём", 4),
            new Pair("четырем", 4),
            new Pair("пяти", 5),
            new Pair("пятью", 5),
            new Pair("шести", 6),
            new Pair("шестью", 6),
            new Pair("семи", 7),
            new Pair("семью", 7),
            new Pair("восьми", 8),
            new Pair("восемью", 8),
            new Pair("девяти", 9),
            new Pair("девятью", 9),
            new Pair("десяти", 10),
            new Pair("одиннадцати", 11),
            new Pair("двенадцати", 12),
            new Pair("тринадцати", 13),
            new Pair("четырнадцати", 14),
            new Pair("пятнадцати", 15),
            new Pair("шестнадцати", 16),
            new Pair("семнадцати", 17),
            new Pair("семьнадцати", 17),
            new Pair("восемнадцати", 18),
            new Pair("девятнадцати", 19),
            new Pair("двадцати", 20),
            new Pair("тридцати", 30),
            new Pair("сорока", 40),
            new Pair("пятидесяти", 50),
            new Pair("шестидесяти", 60),
            new Pair("семидесяти", 70),
            new Pair("восьмидесяти", 80),
            new Pair("девяноста", 90),
            new Pair("ста", 100)

    });

    // Compiles each regular expression source into a pattern, keeping the order
    private static ArrayList<Pattern> compilePatterns(List<String> sources) {
        // The initial capacity only sizes the backing array and has no effect on contents or
        // order. ArrayList rejects a negative capacity with IllegalArgumentException.
        ArrayList<Pattern> patterns = new ArrayList<>(IterableHelpers.sizeOrDefault(sources));
        // The loop follows the order of the source list, so index i of the result is the compiled
        // form of source i.
        for (String source : sources) {
            // The method runs inside static field initializers. A malformed source would throw
            // PatternSyntaxException there and fail the class's initialization.
            patterns.add(Pattern.compile(source));
        }
        // The fields are final only as references, so the returned ArrayList can still be changed
        // by any code that reads the public field.
        return patterns;
    }

}
