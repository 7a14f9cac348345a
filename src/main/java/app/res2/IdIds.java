/*
 * Integer resource identifiers for view ids and tags. Most fields are compile-time constants,
 * which the compiler copies into any class that uses them. The nine assigned in the static block
 * are not constants, so users read them when this class initializes.
 */
package app.res2;

public final class IdIds {
    public static final int accessibility_action_clickable_span;
    /**
     * Values follow name order as text, not as numbers. custom_action_1 is 2131230734 and
     * custom_action_10 is 2131230735, while custom_action_2 only comes after custom_action_19, at
     * 2131230745.
     */
    public static final int accessibility_custom_action_0 = 2131230733;
    public static final int accessibility_custom_action_1 = 2131230734;
    public static final int accessibility_custom_action_10 = 2131230735;
    public static final int accessibility_custom_action_11 = 2131230736;
    public static final int accessibility_custom_action_12 = 2131230737;
    public static final int accessibility_custom_action_13 = 2131230738;
    public static final int accessibility_custom_action_14 = 2131230739;
    public static final int accessibility_custom_action_15 = 2131230740;
    public static final int accessibility_custom_action_16 = 2131230741;
    public static final int accessibility_custom_action_17 = 2131230742;
    public static final int accessibility_custom_action_18 = 2131230743;
    public static final int accessibility_custom_action_19 = 2131230744;
    public static final int accessibility_custom_action_2 = 2131230745;
    public static final int accessibility_custom_action_20 = 2131230746;
    public static final int accessibility_custom_action_21 = 2131230747;
    public static final int accessibility_custom_action_22 = 2131230748;
    public static final int accessibility_custom_action_23 = 2131230749;
    public static final int accessibility_custom_action_24 = 2131230750;
    public static final int accessibility_custom_action_25 = 2131230751;
    public static final int accessibility_custom_action_26 = 2131230752;
    public static final int accessibility_custom_action_27 = 2131230753;
    public static final int accessibility_custom_action_28 = 2131230754;
    public static final int accessibility_custom_action_29 = 2131230755;
    public static final int accessibility_custom_action_3 = 2131230756;
    public static final int accessibility_custom_action_30 = 2131230757;
    public static final int accessibility_custom_action_31 = 2131230758;
    public static final int accessibility_custom_action_4 = 2131230759;
    public static final int accessibility_custom_action_5 = 2131230760;
    public static final int accessibility_custom_action_6 = 2131230761;
    public static final int accessibility_custom_action_7 = 2131230762;
    public static final int accessibility_custom_action_8 = 2131230763;
    public static final int accessibility_custom_action_9 = 2131230764;
    /**
     * Values are not contiguous: action_container at 2131230772 follows custom_action_9 at
     * 2131230764, so a value cannot be found by adding one to its neighbour.
     */
    public static final int action_container = 2131230772;
    public static final int action_divider = 2131230774;
    public static final int action_image = 2131230775;
    public static final int action_text = 2131230781;
    public static final int actions = 2131230782;
    public static final int async = 2131230789;
    public static final int blocking = 2131230804;
    public static final int chronometer = 2131230861;
    public static final int dialog_button = 2131230871;
    public static final int forever = 2131230896;
    public static final int icon = 2131230918;
    public static final int icon_group = 2131230920;
    public static final int info = 2131230923;
    public static final int italic = 2131230926;
    /**
     * line1 and line3 sit one apart, 2131230943 and 2131230944, because only sorted names get
     * consecutive values, not the numbers inside the names.
     */
    public static final int line1 = 2131230943;
    public static final int line3 = 2131230944;
    public static final int normal = 2131230967;
    public static final int notification_background = 2131230968;
    public static final int notification_main_column = 2131230969;
    public static final int notification_main_column_container = 2131230970;
    public static final int right_icon = 2131231023;
    public static final int right_side = 2131231024;
    /**
     * These eight tag ids are blank finals. The static block must assign each exactly once, or the
     * class does not compile.
     */
    public static final int tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading;
    public static final int tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable;
    public static final int tag_transition_group;
    public static final int tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners;
    public static final int text = 2131231078;
    public static final int text2 = 2131231079;
    public static final int time = 2131231085;
    public static final int title = 2131231087;

    static {
        // These assignments run once when the class initializes. Because the values are not
        // constant expressions, code branching on them needs if chains rather than switch cases.
        accessibility_action_clickable_span = 2131230732;
        tag_accessibility_actions = 2131231066;
        tag_accessibility_clickable_spans = 2131231067;
        tag_accessibility_heading = 2131231068;
        tag_accessibility_pane_title = 2131231069;
        tag_screen_reader_focusable = 2131231070;
        tag_transition_group = 2131231071;
        tag_unhandled_key_event_manager = 2131231072;
        tag_unhandled_key_listeners = 2131231073;
    }
}
