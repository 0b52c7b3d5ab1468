package unnamed;

import java.util.ArrayList;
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
     * "проц" needs a following word boundary, so it is cut off before other letters; "%" is
     * accepted as a bare symbol.
     */
    public static final Pattern percentPattern = Pattern.compile("процент(?:ов|а|ы)?|проц\\b|%");
    
    // Patterns to increase / decrease / activate / deactivate parameters
    public static final ArrayList<Pattern> increasePatterns = compilePatterns(ArrayUtils.listOf(new String[]{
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
     * Direction is relative to the value, so "холоднее" lowers it just as "теплее" in the increase
     * list raises it.
     */
    public static final ArrayList<Pattern> decreasePatterns = compilePatterns(ArrayUtils.listOf(new String[]{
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
     * These patterns are unanchored, so a search also hits inside longer words. "став" matches
     * within "поставить", and "пус" within "опусти" and "запусти". Every such overlap stays inside
     * this same list.
     */
    public static final ArrayList<Pattern> activatePatterns = compilePatterns(ArrayUtils.listOf(new String[]{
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
     * Standalone "стоп" needs Cyrillic-free neighbours, so "стопка" is not a match. Raising forms
     * ("подними") count as deactivate here, while lowering ("опусти") is in the activate list.
     */
    public static final ArrayList<Pattern> deactivatePatterns = compilePatterns(ArrayUtils.listOf(new String[]{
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
     * "правые" is not matched by rightPattern, whose endings stop at singular forms. Plural "all
     * on this side" phrasing is caught only by these side patterns; the same split holds for left,
     * front and back.
     */
    public static final Pattern rightSidePattern = Pattern.compile("правые|все.*правые|правые.*все");
    public static final Pattern leftPattern = Pattern.compile("лев(?:о|ый|ая|ое|ому|ой)|слев[ао]|водител(?:ь|я|ю|ем|ское|ская|скому|ской)|пилот(?:а|у|ом)");
    public static final Pattern leftSidePattern = Pattern.compile("левые|все.*левые|левые.*все");
    public static final Pattern frontPattern = Pattern.compile("передн(?:ий|яя|ее|ему|им|ей)|спереди");
    public static final Pattern frontSidePattern = Pattern.compile("передние|все.*передние|передние.*все");
    public static final Pattern backPattern = Pattern.compile("задн(?:ий|яя|ее|ему|им|ей)|сзади");
    public static final Pattern backSidePattern = Pattern.compile("задние|все.*задние|задние.*все");

    /**
     * The lookarounds keep these words from matching inside longer words. "всего" is rejected
     * because "г" follows "все", and "весьма" because "м" follows "весь". Only the lookarounds
     * include capitals; the words themselves are lowercase and no flags are given, so "Все" does
     * not match.
     */
    public static final Pattern allPattern = Pattern.compile("(?<![а-яёА-ЯЁ])(?:вс[её]|весь|всем|всех|всю)(?![а-яёА-ЯЁ])");
    
    /**
     * "полностью" and the forms of "полный" count as maximum alongside the explicit words.
     */
    public static final Pattern maxPattern = Pattern.compile("макс(?:имум|имальн)|наибольш|полн(?:ый|ая|ое|ые|остью)");
    /**
     * "минимальн" is a prefix, so with a search it also matches any inflected ending such as
     * "минимальная".
     */
    public static final Pattern minPattern = Pattern.compile("мин(?:имум|имальн)|наименьш");
    /**
     * Half words ("половин", "наполовин") count as the middle setting.
     */
    public static final Pattern middlePattern = Pattern.compile("средн(?:ий|яя|ее|юю|е)|середин|половин|наполовин");

    // Conjunction phrases that join parts of a phrase
    public static final List<String> conjunctionPhrases = ArrayUtils.listOf(new String[]{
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
    public static final Map<String, Integer> numberWordValues = MapHelpers.mapOf(new AppGroup[]{

            new AppGroup("ноль", 0),
            new AppGroup("ноля", 0),
            new AppGroup("один", 1),
            new AppGroup("одна", 1),
            new AppGroup("одно", 1),
            new AppGroup("одну", 1),
            new AppGroup("единица", 1),
            new AppGroup("единицы", 1),
            new AppGroup("единицу", 1),  
            new AppGroup("первый", 1),
            new AppGroup("первое", 1),
            new AppGroup("первая", 1),
            new AppGroup("первую", 1),
                                                               
            new AppGroup("два", 2),
            new AppGroup("две", 2),
            new AppGroup("двойка", 2),
            new AppGroup("двойки", 2),
            new AppGroup("двойку", 2),
            new AppGroup("второй", 2),
            new AppGroup("второе", 2),
            new AppGroup("вторая", 2),
            new AppGroup("вторую", 2),

            new AppGroup("три", 3),
            new AppGroup("третья", 3),
            new AppGroup("третью", 3),
            new AppGroup("третий", 3),
            new AppGroup("третье", 3),

            new AppGroup("четыре", 4),
            new AppGroup("четвертый", 4),
            new AppGroup("четвертое", 4),
            new AppGroup("четвертая", 4),
            new AppGroup("четвертую", 4),
            new AppGroup("четвёртый", 4),
            new AppGroup("четвёртое", 4),
            new AppGroup("четвёртая", 4),
            new AppGroup("четвёртую", 4),


            new AppGroup("пять", 5),
            new AppGroup("пятый", 5),
            new AppGroup("пятое", 5),
            new AppGroup("пятая", 5),
            new AppGroup("пятую", 5),

            new AppGroup("шесть", 6),
            new AppGroup("шестой", 6),
            new AppGroup("шестое", 6),
            new AppGroup("шестая", 6),
            new AppGroup("шестую", 6),

            new AppGroup("семь", 7),
            new AppGroup("седьмой", 7),
            new AppGroup("седьмое", 7),
            new AppGroup("седьмая", 7),
            new AppGroup("седьмую", 7),

            new AppGroup("восемь", 8),
            new AppGroup("восьмой", 8),
            new AppGroup("восьмое", 8),
            new AppGroup("восьмая", 8),
            new AppGroup("восьмую", 8),

            new AppGroup("девять", 9),
            new AppGroup("девятый", 9),
            new AppGroup("девятое", 9),
            new AppGroup("девятая", 9),
            new AppGroup("девятую", 9),

            new AppGroup("десять", 10),
            new AppGroup("десятка", 10),
            new AppGroup("десятый", 10),
            new AppGroup("десятое", 10),
            new AppGroup("десятая", 10),
            new AppGroup("десятую", 10),

            new AppGroup("одиннадцать", 11),

            new AppGroup("двенадцать", 12),

            new AppGroup("тринадцать", 13),

            new AppGroup("четырнадцать", 14),

            new AppGroup("пятнадцать", 15),

            new AppGroup("шестнадцать", 16),

            new AppGroup("семнадцать", 17),
            new AppGroup("семьнадцать", 17),
            new AppGroup("семнацать", 17),
            new AppGroup("семьнацать", 17),
            new AppGroup("семнадцять", 17),
            new AppGroup("семьнадцять", 17),

            new AppGroup("восемнадцать", 18),

            new AppGroup("девятнадцать", 19),

            new AppGroup("двадцать", 20),
            new AppGroup("тридцать", 30),
            new AppGroup("сорок", 40),
            new AppGroup("пятьдесят", 50),
            new AppGroup("шестьдесят", 60),
            new AppGroup("семьдесят", 70),
            new AppGroup("восемьдесят", 80),
            new AppGroup("девяносто", 90),
            new AppGroup("сто", 100),

            new AppGroup("одного", 1),
            new AppGroup("одной", 1),
            new AppGroup("одному", 1),
            new AppGroup("двух", 2),
            new AppGroup("двум", 2),
            new AppGroup("двумя", 2),
            new AppGroup("трёх", 3),
            new AppGroup("трех", 3),
            new AppGroup("трём", 3),
            new AppGroup("трем", 3),
            new AppGroup("тремя", 3),
            new AppGroup("четырёх", 4),
            new AppGroup("четырех", 4),
            new AppGroup("четырём", 4),
            new AppGroup("четырем", 4),
            new AppGroup("пяти", 5),
            new AppGroup("пятью", 5),
            new AppGroup("шести", 6),
            new AppGroup("шестью", 6),
            new AppGroup("семи", 7),
            new AppGroup("семью", 7),
            new AppGroup("восьми", 8),
            new AppGroup("восемью", 8),
            new AppGroup("девяти", 9),
            new AppGroup("девятью", 9),
            new AppGroup("десяти", 10),
            new AppGroup("одиннадцати", 11),
            new AppGroup("двенадцати", 12),
            new AppGroup("тринадцати", 13),
            new AppGroup("четырнадцати", 14),
            new AppGroup("пятнадцати", 15),
            new AppGroup("шестнадцати", 16),
            new AppGroup("семнадцати", 17),
            new AppGroup("семьнадцати", 17),
            new AppGroup("восемнадцати", 18),
            new AppGroup("девятнадцати", 19),
            new AppGroup("двадцати", 20),
            new AppGroup("тридцати", 30),
            new AppGroup("сорока", 40),
            new AppGroup("пятидесяти", 50),
            new AppGroup("шестидесяти", 60),
            new AppGroup("семидесяти", 70),
            new AppGroup("восьмидесяти", 80),
            new AppGroup("девяноста", 90),
            new AppGroup("ста", 100)

    });

    // Compiles each regular expression source into a pattern, keeping the order
    private static ArrayList<Pattern> compilePatterns(List<String> sources) {
        // Capacity is presized from the source list, and the result keeps the source order.
        ArrayList<Pattern> patterns = new ArrayList<>(CollectionHelpers.sizeOrDefault(sources));
        for (String source : sources) {
            // An invalid source throws PatternSyntaxException here. That happens during static
            // initialization, so the whole class fails to load.
            patterns.add(Pattern.compile(source));
        }
        return patterns;
    }

}
