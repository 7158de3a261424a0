/*
 * Holds constant arrays of styleable attribute ids, one per component group, read only through
 * static fields of an abstract class that declares nothing else. A value is looked up by its
 * position in one array, so an index is tied to that array alone. Many ids recur across arrays at
 * different positions. For example, 2130969863 sits at position 21 in CORE_ATTRS, 37 in
 * BUTTON_ATTRS and 17 in PANEL_ATTRS, so an index cannot be reused from one array for another.
 */
package app.theme;

// Styleable attribute id arrays.
public abstract class ThemeAttrIds {
    /**
     * Each array's entries are in ascending order. A value read through an array is found by its
     * position, so inserting, removing or reordering an entry shifts every later index that
     * callers use.
     */
    public static final int[] CORE_ATTRS = {
        16843039,
        16843040,
        16843840,
        2130968666,
        2130968717,
        2130968718,
        2130968719,
        2130968720,
        2130968721,
        2130968723,
        2130968724,
        2130968725,
        2130968726,
        2130969237,
        2130969520,
        2130969521,
        2130969522,
        2130969699,
        2130969701,
        2130969702,
        2130969706,
        2130969863,
        2130969871,
        2130969875};
    /**
     * Eleven consecutive ids, 2130968790 to 2130968800 with no gaps.
     */
    public static final int[] TOOLBAR_ATTRS = {
        2130968790,
        2130968791,
        2130968792,
        2130968793,
        2130968794,
        2130968795,
        2130968796,
        2130968797,
        2130968798,
        2130968799,
        2130968800};
    /**
     * 42 entries. 16843039 is shared with CORE, RATING, SEARCH and LAYOUT, and 16843237 with
     * PANEL.
     */
    public static final int[] BUTTON_ATTRS = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968854,
        2130968855,
        2130968859,
        2130968860,
        2130968863,
        2130968864,
        2130968865,
        2130968867,
        2130968868,
        2130968869,
        2130968870,
        2130968871,
        2130968872,
        2130968873,
        2130968878,
        2130968879,
        2130968880,
        2130968882,
        2130968897,
        2130968898,
        2130968899,
        2130968900,
        2130968901,
        2130968902,
        2130968903,
        2130969127,
        2130969304,
        2130969322,
        2130969326,
        2130969820,
        2130969863,
        2130969871,
        2130969881,
        2130970051,
        2130970066};
    /**
     * Seven entries, positions 0 to 6. 2130969860 sits at position 4 here but at 2 in
     * SLIDER_ATTRS. 2130969907 sits at 6 here but at 3 there.
     */
    public static final int[] CARD_ATTRS = {
        2130968853,
        2130968874,
        2130968875,
        2130968876,
        2130969860,
        2130969906,
        2130969907};
    /**
     * Two entries, so valid positions are 0 and 1 only.
     */
    public static final int[] CHIP_ATTRS = {2130968893, 2130968896};
    /**
     * Three entries. 2130969551 at position 1 is the only entry of VISIBILITY_ATTRS, where it sits
     * at position 0.
     */
    public static final int[] DIALOG_ATTRS = {
        2130968894,
        2130969551,
        2130969861};
    /**
     * Two entries, so only positions 0 and 1 are valid. Position 0 holds the id that ICON_ATTRS
     * repeats.
     */
    public static final int[] DRAWER_ATTRS = {
        2130968715,
        2130968716};
    /**
     * Same single id as the first entry of DRAWER_ATTRS; keep the two in step if it changes.
     */
    public static final int[] ICON_ATTRS = {2130968715};
    public static final int[] INPUT_ATTRS = {
        2130969392,
        2130969495};
    /**
     * Three entries, positions 0 to 2.
     */
    public static final int[] LIST_ATTRS = {
        16843017,
        16843264,
        2130969232};
    /**
     * Seven entries. Positions 3 to 6 hold the consecutive ids 2130969901 to 2130969904.
     */
    public static final int[] MENU_ATTRS = {
        16843296,
        16843916,
        2130969103,
        2130969901,
        2130969902,
        2130969903,
        2130969904};
    /**
     * 22 entries, positions 0 to 21. 16843237 is at position 5 here but at 6 in BUTTON_ATTRS. The
     * pairs 2130969863, 2130969871 and 2130969947, 2130969948 fill positions 17 to 20.
     * PROGRESS_ATTRS holds the same four ids at positions 7 to 10.
     */
    public static final int[] PANEL_ATTRS = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968666,
        2130968667,
        2130969016,
        2130969111,
        2130969321,
        2130969323,
        2130969324,
        2130969325,
        2130969327,
        2130969328,
        2130969820,
        2130969863,
        2130969871,
        2130969947,
        2130969948,
        2130970122};
    /**
     * 2130969860 and 2130969907 also appear in CARD_ATTRS.
     */
    public static final int[] SLIDER_ATTRS = {
        16842766,
        2130968852,
        2130969860,
        2130969907};
    /**
     * Eleven entries. Positions 2 to 5 hold 2130969046 to 2130969049, and positions 8 to 10 hold
     * 2130970198 to 2130970200. 2130968666 at position 1 also appears in CORE_ATTRS at 3 and
     * PANEL_ATTRS at 6.
     */
    public static final int[] SWITCH_ATTRS = {
        16843277,
        2130968666,
        2130969046,
        2130969047,
        2130969048,
        2130969049,
        2130969668,
        2130969792,
        2130970198,
        2130970199,
        2130970200};
    /**
     * The first four ids match PANEL_ATTRS entries 1 to 4.
     */
    public static final int[] TAB_ATTRS = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969373,
        2130969385,
        2130969386,
        2130969393,
        2130969394,
        2130969399};
    /**
     * Eleven entries, positions 0 to 10. 2130968777 is at position 5 and 2130970166 at position
     * 10. TINT_ATTRS reads the same two ids at positions 0 and 1.
     */
    public static final int[] TEXT_ATTRS = {
        16843015,
        2130968767,
        2130968769,
        2130968771,
        2130968772,
        2130968777,
        2130968846,
        2130968861,
        2130969128,
        2130969136,
        2130970166};
    /**
     * Both ids also appear in TEXT_ATTRS, at positions 10 and 11 there but 0 and 1 here.
     */
    public static final int[] TINT_ATTRS = {2130968777, 2130970166};
    /**
     * The same pair closes or nears the end of several other arrays at other positions. It sits at
     * 21 and 22 in CORE_ATTRS, 37 and 38 in BUTTON_ATTRS, and 62 and 63 in LAYOUT_ATTRS.
     */
    public static final int[] TITLE_ATTRS = {2130969863, 2130969871};
    /**
     * Differs from TRANSITION_ATTRS only in its first entry.
     */
    public static final int[] TOAST_ATTRS = {16843958, 16844159, 2130969494};
    /**
     * Positions 1 and 2 match TOAST_ATTRS, so those two indices read the same ids in both arrays.
     * Position 0 holds the id that BUTTON_ATTRS and FONT_ATTRS also keep at position 0.
     */
    public static final int[] TRANSITION_ATTRS = {16842804, 16844159, 2130969494};
    /**
     * Five entries, positions 0 to 4.
     */
    public static final int[] VIEW_ATTRS = {
        2130969515,
        2130969517,
        2130969662,
        2130969958,
        2130970108};
    /**
     * One entry, so position 0 is the only valid index.
     */
    public static final int[] VISIBILITY_ATTRS = {2130969551};
    /**
     * One entry, so position 0 is the only valid index.
     */
    public static final int[] WINDOW_ATTRS = {2130968722};
    /**
     * Ten entries covering 2130969011 to 2130969021 except 2130969016, which sits at position 8 of
     * PANEL_ATTRS. Because of that gap, 2130969017 is at position 5, not 6.
     */
    public static final int[] ANIMATION_ATTRS = {
        2130969011,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969017,
        2130969018,
        2130969019,
        2130969020,
        2130969021};
    /**
     * Eleven entries. Positions 0 to 6 hold the consecutive ids 2130968998 to 2130969004, and
     * positions 7 to 10 hold the four ids shared with PANEL_ATTRS.
     */
    public static final int[] PROGRESS_ATTRS = {
        2130968998,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004,
        2130969863,
        2130969871,
        2130969947,
        2130969948};
    /**
     * The first five ids match the start of CORE_ATTRS.
     */
    public static final int[] RATING_ATTRS = {
        16843039,
        16843040,
        16843840,
        2130968666,
        2130968717,
        2130969010,
        2130969863,
        2130969871};
    /**
     * Ten entries. 2130968666 and 2130968667 sit at positions 4 and 5 here but at 6 and 7 in
     * PANEL_ATTRS.
     */
    public static final int[] SEARCH_ATTRS = {
        16843039,
        2130968612,
        2130968633,
        2130968663,
        2130968666,
        2130968667,
        2130969111,
        2130969571,
        2130969863,
        2130969871};
    /**
     * Sixteen entries, positions 0 to 15. 16842901 and 16842904 sit at positions 0 and 3 here but
     * at 1 and 2 in BUTTON_ATTRS. 16842906 sits at 4 here but at 1 in LAYOUT_ATTRS.
     */
    public static final int[] SPINNER_ATTRS = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969218,
        2130969228,
        2130970006,
        2130970061};
    /**
     * One entry, so position 0 is the only valid index.
     */
    public static final int[] STATE_ATTRS = {2130970056};
    /**
     * 74 entries, the longest array here; positions run 0 to 73.
     */
    public static final int[] LAYOUT_ATTRS = {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968738,
        2130968739,
        2130968740,
        2130968741,
        2130968742,
        2130968743,
        2130968744,
        2130968745,
        2130968746,
        2130968747,
        2130968748,
        2130969023,
        2130969024,
        2130969025,
        2130969026,
        2130969027,
        2130969028,
        2130969031,
        2130969032,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969137,
        2130969138,
        2130969141,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969311,
        2130969312,
        2130969313,
        2130969314,
        2130969710,
        2130969711,
        2130969712,
        2130969713,
        2130969714,
        2130969730,
        2130969731,
        2130969732,
        2130969766,
        2130969767,
        2130969768,
        2130969863,
        2130969871,
        2130969928,
        2130969929,
        2130969930,
        2130969931,
        2130969932,
        2130969933,
        2130969934,
        2130969964,
        2130969965,
        2130969966};
    /**
     * 16842804 is also the first entry of BUTTON_ATTRS and TRANSITION_ATTRS.
     */
    public static final int[] FONT_ATTRS = {16842804, 2130969125, 2130969126};
}
