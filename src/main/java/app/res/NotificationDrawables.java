/*
 * Holds fixed int IDs for drawable resources used by notifications, plus one vector test entry.
 * Except for abc_vector_test, the values run in sequence from 0x7f060066 to 0x7f060071. Because
 * they are static final ints with constant values, Java inlines them into the code that reads
 * them, so that code must be recompiled after any value changes.
 */
package app.res;

public final class NotificationDrawables {

    public static final int abc_vector_test = 0x7f060055;
    public static final int notification_action_background = 0x7f060066;
    public static final int notification_bg = 0x7f060067;
    public static final int notification_bg_low = 0x7f060068;
    public static final int notification_bg_low_normal = 0x7f060069;
    public static final int notification_bg_low_pressed = 0x7f06006a;
    public static final int notification_bg_normal = 0x7f06006b;
    public static final int notification_bg_normal_pressed = 0x7f06006c;
    public static final int notification_icon_background = 0x7f06006d;
    public static final int notification_template_icon_bg = 0x7f06006e;
    public static final int notification_template_icon_low_bg = 0x7f06006f;
    public static final int notification_tile_bg = 0x7f060070;
    public static final int notify_panel_notification_icon_bg = 0x7f060071;
}
