/*
 * Declares a table of named int ids for dimens: one public static final field per name, with no
 * methods and no instance state. Most fields get their value inline, which makes them compile-time
 * constants that callers copy into their own class files. The rest are left blank and filled in by
 * the static block at the end. Read in declaration order, the values rise strictly, so no two
 * names share a value, and all fields are read-only once the class is initialized.
 */
package app.resource.ids;

public final
class DimenIds {
  /**
   * An inline value like this one is folded into any class that reads it at compile time. Changing
   * the number here reaches such a caller only after that caller is recompiled.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070294;
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070295;
  public static final int abc_action_bar_default_height_material = 0x7f070296;
  public static final int abc_action_bar_default_padding_end_material = 0x7f070297;
  public static final int abc_action_bar_default_padding_start_material = 0x7f070298;
  public static final int abc_action_bar_elevation_material = 0x7f070299;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07029a;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f07029b;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f07029c;
  /**
   * Blank final field with no initializer. Its single assignment is in the static block below,
   * where it gets 0x7f07029d, the value between 0x7f07029c above and 0x7f07029f below. Adding an
   * initializer here as well would fail to compile, because a final field can be assigned only
   * once.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  /**
   * The inline sequence resumes at 0x7f07029f after the two blank fields, so the order stays
   * ascending once the static-block values are slotted in.
   */
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07029f;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0702a0;
  public static final int abc_action_button_min_height_material = 0x7f0702a1;
  public static final int abc_action_button_min_width_material = 0x7f0702a2;
  public static final int abc_action_button_min_width_overflow_material = 0x7f0702a3;
  public static final int abc_alert_dialog_button_bar_height = 0x7f0702a4;
  public static final int abc_alert_dialog_button_dimen = 0x7f0702a5;
  public static final int abc_button_inset_horizontal_material = 0x7f0702a6;
  public static final int abc_button_inset_vertical_material = 0x7f0702a7;
  public static final int abc_button_padding_horizontal_material = 0x7f0702a8;
  public static final int abc_button_padding_vertical_material = 0x7f0702a9;
  /**
   * Two more blank finals. The static block gives them 0x7f0702aa and 0x7f0702ab, filling the gap
   * between 0x7f0702a9 and 0x7f0702ac.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 0x7f0702ac;
  public static final int abc_control_inset_material = 0x7f0702ad;
  public static final int abc_control_padding_material = 0x7f0702ae;
  public static final int abc_dialog_corner_radius_material = 0x7f0702af;
  public static final int abc_dialog_fixed_height_major = 0x7f0702b0;
  public static final int abc_dialog_fixed_height_minor = 0x7f0702b1;
  public static final int abc_dialog_fixed_width_major = 0x7f0702b2;
  public static final int abc_dialog_fixed_width_minor = 0x7f0702b3;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f0702b4;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f0702b5;
  public static final int abc_dialog_min_width_major = 0x7f0702b6;
  public static final int abc_dialog_min_width_minor = 0x7f0702b7;
  public static final int abc_dialog_padding_material = 0x7f0702b8;
  public static final int abc_dialog_padding_top_material = 0x7f0702b9;
  public static final int abc_dialog_title_divider_material = 0x7f0702ba;
  public static final int abc_disabled_alpha_material_dark = 0x7f0702bb;
  public static final int abc_disabled_alpha_material_light = 0x7f0702bc;
  /**
   * Icon width and left padding are blank finals, later set to 0x7f0702bd and 0x7f0702be. The
   * right padding next to them stays an inline constant at 0x7f0702bf, so callers copy one of
   * these three related values and load the other two at run time.
   */
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 0x7f0702bf;
  public static final int abc_edit_text_inset_bottom_material = 0x7f0702c0;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f0702c1;
  public static final int abc_edit_text_inset_top_material = 0x7f0702c2;
  public static final int abc_floating_window_z = 0x7f0702c3;
  public static final int abc_list_item_height_large_material = 0x7f0702c4;
  public static final int abc_list_item_height_material = 0x7f0702c5;
  public static final int abc_list_item_height_small_material = 0x7f0702c6;
  public static final int abc_list_item_padding_horizontal_material = 0x7f0702c7;
  public static final int abc_panel_menu_list_width = 0x7f0702c8;
  public static final int abc_progress_bar_height_material = 0x7f0702c9;
  /**
   * Preferred height and width are blank finals, assigned 0x7f0702ca and 0x7f0702cb in the static
   * block.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 0x7f0702cc;
  public static final int abc_seekbar_track_progress_height_material = 0x7f0702cd;
  public static final int abc_select_dialog_padding_start_material = 0x7f0702ce;
  public static final int abc_switch_padding = 0x7f0702cf;
  /**
   * The text-size ids from here through the toolbar title entry step by one: eighteen entries,
   * 0x7f0702d0 to 0x7f0702e1.
   */
  public static final int abc_text_size_body_1_material = 0x7f0702d0;
  public static final int abc_text_size_body_2_material = 0x7f0702d1;
  public static final int abc_text_size_button_material = 0x7f0702d2;
  public static final int abc_text_size_caption_material = 0x7f0702d3;
  public static final int abc_text_size_display_1_material = 0x7f0702d4;
  public static final int abc_text_size_display_2_material = 0x7f0702d5;
  public static final int abc_text_size_display_3_material = 0x7f0702d6;
  public static final int abc_text_size_display_4_material = 0x7f0702d7;
  public static final int abc_text_size_headline_material = 0x7f0702d8;
  public static final int abc_text_size_large_material = 0x7f0702d9;
  public static final int abc_text_size_medium_material = 0x7f0702da;
  public static final int abc_text_size_menu_header_material = 0x7f0702db;
  public static final int abc_text_size_menu_material = 0x7f0702dc;
  public static final int abc_text_size_small_material = 0x7f0702dd;
  public static final int abc_text_size_subhead_material = 0x7f0702de;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f0702df;
  public static final int abc_text_size_title_material = 0x7f0702e0;
  public static final int abc_text_size_title_material_toolbar = 0x7f0702e1;
  /**
   * This group starts at 0x7f0702ed, not 0x7f0702e2, so values here are not given by counting
   * entries in this class, and a new id cannot be derived from its neighbour.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f0702ed;
  public static final int compat_button_inset_vertical_material = 0x7f0702ee;
  public static final int compat_button_padding_horizontal_material = 0x7f0702ef;
  public static final int compat_button_padding_vertical_material = 0x7f0702f0;
  public static final int compat_control_corner_material = 0x7f0702f1;
  public static final int compat_notification_large_icon_max_height = 0x7f0702f2;
  public static final int compat_notification_large_icon_max_width = 0x7f0702f3;
  /**
   * Values skip again between 0x7f070324 and 0x7f070329, while entries inside each prefix group
   * stay consecutive.
   */
  public static final int disabled_alpha_material_dark = 0x7f070323;
  public static final int disabled_alpha_material_light = 0x7f070324;
  public static final int highlight_alpha_material_colored = 0x7f070329;
  public static final int highlight_alpha_material_dark = 0x7f07032a;
  public static final int highlight_alpha_material_light = 0x7f07032b;
  public static final int hint_alpha_material_dark = 0x7f07032c;
  public static final int hint_alpha_material_light = 0x7f07032d;
  public static final int hint_pressed_alpha_material_dark = 0x7f07032e;
  public static final int hint_pressed_alpha_material_light = 0x7f07032f;
  /**
   * Notification entries run consecutively from 0x7f0703dd to 0x7f0703eb, fifteen values in all.
   */
  public static final int notification_action_icon_size = 0x7f0703dd;
  public static final int notification_action_text_size = 0x7f0703de;
  public static final int notification_big_circle_margin = 0x7f0703df;
  public static final int notification_content_margin_start = 0x7f0703e0;
  public static final int notification_large_icon_height = 0x7f0703e1;
  public static final int notification_large_icon_width = 0x7f0703e2;
  public static final int notification_main_column_padding_top = 0x7f0703e3;
  public static final int notification_media_narrow_margin = 0x7f0703e4;
  public static final int notification_right_icon_size = 0x7f0703e5;
  public static final int notification_right_side_padding_top = 0x7f0703e6;
  public static final int notification_small_icon_background_padding = 0x7f0703e7;
  public static final int notification_small_icon_size_as_large = 0x7f0703e8;
  public static final int notification_subtext_size = 0x7f0703e9;
  public static final int notification_top_pad = 0x7f0703ea;
  public static final int notification_top_pad_large_text = 0x7f0703eb;
  /**
   * Four of the eight tooltip names are blank finals. Their static-block values, 0x7f0703f9,
   * 0x7f0703fa, 0x7f0703fc and 0x7f0703fd, interleave with the inline 0x7f0703f6 to 0x7f0703f8 and
   * 0x7f0703fb.
   */
  public static final int tooltip_corner_radius = 0x7f0703f6;
  public static final int tooltip_horizontal_padding = 0x7f0703f7;
  public static final int tooltip_margin = 0x7f0703f8;
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 0x7f0703fb;
  /**
   * The last two fields of the class are blank, and the class compiles only because the end of the
   * static block assigns them.
   */
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  // Assigned here rather than inline, so these are not compile-time constants.
  static {
    // Runs once, when the class is initialized. Reading one of these blank fields from another
    // class triggers that initialization; reading only an inline constant does not, since its
    // value is already copied into the reader.
    abc_action_bar_stacked_max_height = 0x7f07029d;
    abc_action_bar_stacked_tab_max_width = 0x7f07029e;
    // Each assignment is a literal and reads no other field, so the statements can be reordered
    // freely, but each blank field must still appear exactly once.
    abc_cascading_menus_min_smallest_width = 0x7f0702aa;
    abc_config_prefDialogWidth = 0x7f0702ab;
    abc_dropdownitem_icon_width = 0x7f0702bd;
    abc_dropdownitem_text_padding_left = 0x7f0702be;
    abc_search_view_preferred_height = 0x7f0702ca;
    abc_search_view_preferred_width = 0x7f0702cb;
    // A new value here reaches callers without recompiling them, because they load the field at
    // run time instead of holding a copy. A caller cannot use these fields where a constant
    // expression is required, such as a switch case label.
    tooltip_precise_anchor_extra_offset = 0x7f0703f9;
    tooltip_precise_anchor_threshold = 0x7f0703fa;
    tooltip_y_offset_non_touch = 0x7f0703fc;
    // 0x7f0703fd is the largest value in the class, one above tooltip_y_offset_non_touch.
    tooltip_y_offset_touch = 0x7f0703fd;
  }
}
