/*
 * String resource identifiers kept as int constants, so code can pass them to Context.getString,
 * as PromptDialog does for its OK label. Each value must equal the identifier the resource build
 * generated for that string. A value that no longer matches makes getString return a different
 * string or throw Resources.NotFoundException.
 */
package app.aging2;

public final class StringRes {
    /**
     * These are static final int constants with literal values, so the compiler copies them into
     * every class that uses them. After changing a value, those classes must be recompiled as
     * well.
     */
    public static final int app_name = 2131558439;
    public static final int abc_action_bar_home_description = 2131558400;
    public static final int abc_action_bar_up_description = 2131558401;
    public static final int abc_action_menu_overflow_description = 2131558402;
    public static final int abc_action_mode_done = 2131558403;
    public static final int abc_activity_chooser_view_see_all = 2131558404;
    public static final int abc_activitychooserview_choose_application = 2131558405;
    public static final int abc_capital_off = 2131558406;
    public static final int abc_capital_on = 2131558407;
    public static final int abc_menu_alt_shortcut_label = 2131558408;
    public static final int abc_menu_ctrl_shortcut_label = 2131558409;
    public static final int abc_menu_delete_shortcut_label = 2131558410;
    public static final int abc_menu_enter_shortcut_label = 2131558411;
    public static final int abc_menu_function_shortcut_label = 2131558412;
    public static final int abc_menu_meta_shortcut_label = 2131558413;
    public static final int abc_menu_shift_shortcut_label = 2131558414;
    public static final int abc_menu_space_shortcut_label = 2131558415;
    public static final int abc_menu_sym_shortcut_label = 2131558416;
    public static final int abc_prepend_shortcut_label = 2131558417;
    public static final int abc_search_hint = 2131558418;
    public static final int abc_searchview_description_clear = 2131558419;
    public static final int abc_searchview_description_query = 2131558420;
    public static final int abc_searchview_description_search = 2131558421;
    public static final int abc_searchview_description_submit = 2131558422;
    public static final int abc_searchview_description_voice = 2131558423;
    public static final int abc_shareactionprovider_share_with = 2131558424;
    public static final int abc_shareactionprovider_share_with_application = 2131558425;
    public static final int abc_toolbar_collapse_description = 2131558426;
    public static final int search_menu_title = 2131558981;

    public static final int status_bar_notification_info_overflow = 2131559004;
    /**
     * Label for PromptDialog's positive button.
     */
    public static final int ok = 2131558948;
    public static final int selectAll = 2131558994;
    public static final int selectNone = 2131558995;
    public static final int ageing_test = 2131558429;
    public static final int auto_aging = 2131558442;
    public static final int text_marquee = 2131559012;
    public static final int runAll = 2131558980;
    public static final int stop = 2131559005;
    public static final int set_times = 2131558999;
    public static final int file_not_found = 2131558900;
    public static final int test = 2131559007;
    public static final int production = 2131558952;
    public static final int dump_ddr = 2131558877;
    public static final int service_connect = 2131558997;
    public static final int service_disconnect = 2131558998;

    public static final int item_test_times_tips = 2131558932;
}
