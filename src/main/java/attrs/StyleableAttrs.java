/*
 * Holds named tables of int constants, grouped by the kind of component each table is named after.
 * Each table is a public static final array on an abstract class that has only static members.
 * Every array lists its values in ascending order, with any eight-digit values before the
 * ten-digit ones, and several values recur across arrays. The final modifier fixes only the array
 * reference, so any code can overwrite an element, and because each array is one shared instance
 * every reader sees that write.
 */
package attrs;

/**
 * Reached as StyleableAttrs.Name; no instance is needed to read any table.
 */
public abstract class StyleableAttrs {
    /**
     * Three eight-digit values followed by six ten-digit ones; 16842964 and 2130903452 also appear
     * in PopupAttrs.
     */
    public static final int[] AppBarAttrs = {
        16842964, 16843919, 16844096, 2130903452, 2130903480,
        2130903743, 2130903744, 2130903745, 2130904064
    };

    public static final int[] SwitchAttrs = {
        2130903739, 2130903740, 2130903741
    };

    /**
     * The first three values also open ImageAttrs, which shares 2130903120, 2130903145, 2130903996
     * and 2130904004 with this table as well.
     */
    public static final int[] ViewAttrs = {
        16843039, 16843040, 16843840,
        2130903120,
        2130903145,
        2130903146,
        2130903147,
        2130903148,
        2130903149,
        2130903151,
        2130903152,
        2130903153,
        2130903154,
        2130903564,
        2130903770,
        2130903771,
        2130903772,
        2130903915,
        2130903917,
        2130903918,
        2130903922,
        2130903996,
        2130904004,
        2130904008
    };

    /**
     * Eleven consecutive values from 2130903202 to 2130903212, with no gaps.
     */
    public static final int[] RatingAttrs = {
        2130903202, 2130903203, 2130903204, 2130903205, 2130903206,
        2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212
    };

    /**
     * The second longest table after DialogAttrs, with seven eight-digit values followed by
     * thirty-five ten-digit ones.
     */
    public static final int[] SearchAttrs = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
        2130903221, 2130903222, 2130903226, 2130903227, 2130903230, 2130903231,
        2130903232, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238,
        2130903239, 2130903240, 2130903245, 2130903246, 2130903247, 2130903249,
        2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268,
        2130903269, 2130903468, 2130903587, 2130903601, 2130903605, 2130903977,
        2130903996, 2130904004, 2130904014, 2130904165, 2130904180
    };

    public static final int[] ProgressAttrs = {
        2130903259, 2130903262
    };

    public static final int[] SpinnerAttrs = {
        2130903260, 2130903801, 2130903994
    };

    public static final int[] ChipAttrs = {
        2130903143, 2130903144
    };

    /**
     * Holds only the first value of ChipAttrs.
     */
    public static final int[] SingleChipAttrs = {
        2130903143
    };

    public static final int[] TabAttrs = {
        16843017, 16843264, 2130903561
    };

    public static final int[] SlidingAttrs = {
        16843296, 16843916, 2130903444, 2130904021, 2130904022, 2130904023, 2130904024
    };

    public static final int[] PopupAttrs = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
        2130903120, 2130903121, 2130903377, 2130903452, 2130903600,
        2130903602, 2130903603, 2130903604, 2130903606, 2130903607,
        2130903977, 2130903996, 2130904004, 2130904066, 2130904067, 2130904229
    };

    /**
     * Its first value is also the first value of DialogAttrs.
     */
    public static final int[] ToggleAttrs = {
        16842766, 2130903219, 2130903993, 2130904027
    };

    public static final int[] NavigationAttrs = {
        16843277, 2130903120, 2130903404, 2130903405, 2130903406,
        2130903407, 2130903901, 2130903962, 2130904297, 2130904298, 2130904299
    };

    /**
     * Its four eight-digit values 16843191 to 16843194 also appear, in the same order, in
     * PopupAttrs.
     */
    public static final int[] ScrollAttrs = {
        16843191, 16843192, 16843193, 16843194,
        2130903632, 2130903644, 2130903645, 2130903652, 2130903653, 2130903658
    };

    public static final int[] ButtonAttrs = {
        16843015, 2130903183, 2130903185, 2130903187, 2130903188, 2130903192,
        2130903213, 2130903228, 2130903469, 2130903476, 2130904269
    };

    /**
     * Both values also occur in ButtonAttrs, one at index 5 and one as its last entry.
     */
    public static final int[] BadgeAttrs = {
        2130903192, 2130904269
    };

    /**
     * This same pair also appears in ViewAttrs, SearchAttrs, PopupAttrs, ImageAttrs, ColorAttrs
     * and DialogAttrs.
     */
    public static final int[] FabAttrs = {
        2130903996, 2130904004
    };

    /**
     * Differs from MenuAttrs only in its first value.
     */
    public static final int[] ListAttrs = {
        16843958, 16844159, 2130903747
    };

    public static final int[] MenuAttrs = {
        16842804, 16844159, 2130903747
    };

    public static final int[] CardAttrs = {
        2130903766, 2130903768, 2130903895, 2130904075, 2130904215
    };

    /**
     * Its single value is also the middle entry of SpinnerAttrs.
     */
    public static final int[] TabLayoutAttrs = {
        2130903801
    };

    public static final int[] ExpandableAttrs = { 2130903150 };
    /**
     * Ten values from 2130903372 to 2130903382 with 2130903377 absent; that missing value appears
     * in PopupAttrs.
     */
    public static final int[] CarouselAttrs = {
        2130903372, 2130903373, 2130903374, 2130903375, 2130903376,
        2130903378, 2130903379, 2130903380, 2130903381, 2130903382
    };
    public static final int[] ImageAttrs = {
        16843039, 16843040, 16843840, 2130903120, 2130903145,
        2130903371, 2130903996, 2130904004
    };

    public static final int[] ColorAttrs = {
        16843039, 2130903076, 2130903093, 2130903117, 2130903120,
        2130903121, 2130903452, 2130903821, 2130903996, 2130904004
    };

    /**
     * Twelve eight-digit values followed by four ten-digit ones.
     */
    public static final int[] FormAttrs = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
        16843105, 16843106, 16843107, 16843108, 16843692, 16844165,
        2130903548, 2130903557, 2130904120, 2130904175
    };

    public static final int[] ExtraAttrs = { 2130904170 };

    /**
     * The longest table here, with 74 values. Keep the ascending order when adding a value, and
     * note that a value's index is its position, so inserting or removing one shifts every later
     * index.
     */
    public static final int[] DialogAttrs = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
        2130903166, 2130903167, 2130903168, 2130903169, 2130903170, 2130903171,
        2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903383,
        2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903391,
        2130903392, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462,
        2130903463, 2130903464, 2130903465, 2130903470, 2130903471, 2130903472,
        2130903473, 2130903474, 2130903475, 2130903477, 2130903478, 2130903481,
        2130903582, 2130903583, 2130903584, 2130903585, 2130903591, 2130903592,
        2130903593, 2130903594, 2130903926, 2130903927, 2130903928, 2130903929,
        2130903930, 2130903939, 2130903940, 2130903941, 2130903948, 2130903949,
        2130903950, 2130903996, 2130904004, 2130904046, 2130904047, 2130904048,
        2130904049, 2130904050, 2130904051, 2130904052, 2130904079, 2130904080, 2130904081
    };

    /**
     * Its first value also opens SearchAttrs and MenuAttrs.
     */
    public static final int[] ToolAttrs = {
        16842804, 2130903466, 2130903467
    };
}
