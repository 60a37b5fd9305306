/*
 * Maps each dimension resource name to its integer id through public static final int fields, with
 * no methods. Most fields get their number from an initializer on the declaration. Twelve are
 * declared blank and get their number in the static block at the end of the class, so those are
 * only readable once the class has been initialized. Callers read a field by name and pass the
 * number to their resource lookup; the class holds nothing else.
 */
package app.res;

/** Resource ids of the dimension resources. */
public final class DimenIds {
    /**
     * A field with a constant initializer is a compile-time constant, so code compiled against
     * this class copies the number into itself, and changing a value here means recompiling every
     * user. Within a run the ids rise by one per field in declaration order: 2131165944 here,
     * 2131165945 on the next line.
     */
    public static final int abc_action_bar_content_inset_material = 2131165944;
    public static final int abc_action_bar_content_inset_with_nav = 2131165945;
    public static final int abc_action_bar_default_height_material = 2131165946;
    public static final int abc_action_bar_default_padding_end_material = 2131165947;
    public static final int abc_action_bar_default_padding_start_material = 2131165948;
    public static final int abc_action_bar_elevation_material = 2131165949;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165950;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165951;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165952;
    /**
     * Blank final, set to 2131165953 in the static block. Because it has no initializer it is not
     * a constant variable: it cannot be a switch case label, and each use reads the field at run
     * time instead of a copied number. It still fills the slot between 2131165952 above and
     * 2131165955 below, as the next field does with 2131165954.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
    /**
     * The count resumes at 2131165955 because the two blank finals just above take 2131165953 and
     * 2131165954 from the static block.
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165955;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165956;
    public static final int abc_action_button_min_height_material = 2131165957;
    public static final int abc_action_button_min_width_material = 2131165958;
    public static final int abc_action_button_min_width_overflow_material = 2131165959;
    public static final int abc_alert_dialog_button_bar_height = 2131165960;
    public static final int abc_alert_dialog_button_dimen = 2131165961;
    public static final int abc_button_inset_horizontal_material = 2131165962;
    public static final int abc_button_inset_vertical_material = 2131165963;
    public static final int abc_button_padding_horizontal_material = 2131165964;
    public static final int abc_button_padding_vertical_material = 2131165965;
    /**
     * Blank pair, set to 2131165966 and 2131165967 in the static block, which closes the step from
     * 2131165965 to 2131165968 around them.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = 2131165968;
    public static final int abc_control_inset_material = 2131165969;
    public static final int abc_control_padding_material = 2131165970;
    public static final int abc_dialog_corner_radius_material = 2131165971;
    public static final int abc_dialog_fixed_height_major = 2131165972;
    public static final int abc_dialog_fixed_height_minor = 2131165973;
    public static final int abc_dialog_fixed_width_major = 2131165974;
    public static final int abc_dialog_fixed_width_minor = 2131165975;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165976;
    public static final int abc_dialog_list_padding_top_no_title = 2131165977;
    public static final int abc_dialog_min_width_major = 2131165978;
    public static final int abc_dialog_min_width_minor = 2131165979;
    public static final int abc_dialog_padding_material = 2131165980;
    public static final int abc_dialog_padding_top_material = 2131165981;
    public static final int abc_dialog_title_divider_material = 2131165982;
    public static final int abc_disabled_alpha_material_dark = 2131165983;
    public static final int abc_disabled_alpha_material_light = 2131165984;
    /**
     * Blank pair, set to 2131165985 and 2131165986, between 2131165984 above and 2131165987 below.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = 2131165987;
    public static final int abc_edit_text_inset_bottom_material = 2131165988;
    public static final int abc_edit_text_inset_horizontal_material = 2131165989;
    public static final int abc_edit_text_inset_top_material = 2131165990;
    public static final int abc_floating_window_z = 2131165991;
    public static final int abc_list_item_height_large_material = 2131165992;
    public static final int abc_list_item_height_material = 2131165993;
    public static final int abc_list_item_height_small_material = 2131165994;
    public static final int abc_list_item_padding_horizontal_material = 2131165995;
    public static final int abc_panel_menu_list_width = 2131165996;
    public static final int abc_progress_bar_height_material = 2131165997;
    /**
     * Blank pair, set to 2131165998 and 2131165999, between 2131165997 above and 2131166000 below.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = 2131166000;
    public static final int abc_seekbar_track_progress_height_material = 2131166001;
    public static final int abc_select_dialog_padding_start_material = 2131166002;
    public static final int abc_switch_padding = 2131166003;
    public static final int abc_text_size_body_1_material = 2131166004;
    public static final int abc_text_size_body_2_material = 2131166005;
    public static final int abc_text_size_button_material = 2131166006;
    public static final int abc_text_size_caption_material = 2131166007;
    public static final int abc_text_size_display_1_material = 2131166008;
    public static final int abc_text_size_display_2_material = 2131166009;
    public static final int abc_text_size_display_3_material = 2131166010;
    public static final int abc_text_size_display_4_material = 2131166011;
    public static final int abc_text_size_headline_material = 2131166012;
    public static final int abc_text_size_large_material = 2131166013;
    public static final int abc_text_size_medium_material = 2131166014;
    public static final int abc_text_size_menu_header_material = 2131166015;
    public static final int abc_text_size_menu_material = 2131166016;
    public static final int abc_text_size_small_material = 2131166017;
    public static final int abc_text_size_subhead_material = 2131166018;
    public static final int abc_text_size_subtitle_material_toolbar = 2131166019;
    public static final int abc_text_size_title_material = 2131166020;
    public static final int abc_text_size_title_material_toolbar = 2131166021;
    /**
     * The ids jump here from 2131166021 to 2131166054, so this class does not hold one unbroken
     * range; adding an offset to one field gives another field's id only within a run with no gap.
     */
    public static final int compat_button_inset_horizontal_material = 2131166054;
    public static final int compat_button_inset_vertical_material = 2131166055;
    public static final int compat_button_padding_horizontal_material = 2131166056;
    public static final int compat_button_padding_vertical_material = 2131166057;
    public static final int compat_control_corner_material = 2131166058;
    public static final int compat_notification_large_icon_max_height = 2131166059;
    public static final int compat_notification_large_icon_max_width = 2131166060;
    /**
     * Another jump, from 2131166060 to 2131166105.
     */
    public static final int disabled_alpha_material_dark = 2131166105;
    public static final int disabled_alpha_material_light = 2131166106;
    /**
     * The ids step from 2131166106 to 2131166120 here.
     */
    public static final int highlight_alpha_material_colored = 2131166120;
    public static final int highlight_alpha_material_dark = 2131166121;
    public static final int highlight_alpha_material_light = 2131166122;
    public static final int hint_alpha_material_dark = 2131166123;
    public static final int hint_alpha_material_light = 2131166124;
    public static final int hint_pressed_alpha_material_dark = 2131166125;
    public static final int hint_pressed_alpha_material_light = 2131166126;
    /**
     * The ids step from 2131166126 to 2131166194 here.
     */
    public static final int notification_action_icon_size = 2131166194;
    public static final int notification_action_text_size = 2131166195;
    public static final int notification_big_circle_margin = 2131166196;
    public static final int notification_content_margin_start = 2131166197;
    public static final int notification_large_icon_height = 2131166198;
    public static final int notification_large_icon_width = 2131166199;
    public static final int notification_main_column_padding_top = 2131166200;
    public static final int notification_media_narrow_margin = 2131166201;
    public static final int notification_right_icon_size = 2131166202;
    public static final int notification_right_side_padding_top = 2131166203;
    public static final int notification_small_icon_background_padding = 2131166204;
    public static final int notification_small_icon_size_as_large = 2131166205;
    public static final int notification_subtext_size = 2131166206;
    public static final int notification_top_pad = 2131166207;
    public static final int notification_top_pad_large_text = 2131166208;
    /**
     * The ids step from 2131166208 to 2131166213 here.
     */
    public static final int tooltip_corner_radius = 2131166213;
    public static final int tooltip_horizontal_padding = 2131166214;
    public static final int tooltip_margin = 2131166215;
    /**
     * Blank pair, set to 2131166216 and 2131166217, between 2131166215 above and 2131166218 below.
     */
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 2131166218;
    /**
     * Blank pair, set to 2131166219 and 2131166220 in the static block; these are the two highest
     * ids in the class.
     */
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // Runs once, when the class is first initialized. It must assign each blank final exactly
        // once: leaving one out or assigning one twice is a compile error. Each number here is the
        // one that fits the field's place in the declaration order, so the runs above stay
        // contiguous.
        abc_action_bar_stacked_max_height = 2131165953;
        abc_action_bar_stacked_tab_max_width = 2131165954;
        abc_cascading_menus_min_smallest_width = 2131165966;
        abc_config_prefDialogWidth = 2131165967;
        abc_dropdownitem_icon_width = 2131165985;
        abc_dropdownitem_text_padding_left = 2131165986;
        abc_search_view_preferred_height = 2131165998;
        abc_search_view_preferred_width = 2131165999;
        tooltip_precise_anchor_extra_offset = 2131166216;
        tooltip_precise_anchor_threshold = 2131166217;
        tooltip_y_offset_non_touch = 2131166219;
        // Last of twelve assignments, one for each blank final declared above.
        tooltip_y_offset_touch = 2131166220;
    }
}
