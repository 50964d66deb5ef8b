/*
 * Maps layout names to fixed int identifiers in the same two forms as the drawable table. Literal
 * fields are compiled into the classes that read them, and blank finals are set by the static
 * block when this class initializes. The abc_ entries run from 2131558400 to 2131558427, one per
 * field in declaration order; the remaining entries sit in scattered runs above that, and every
 * value is distinct.
 */
package app.res;

public final class Layout {
  /**
   * First of the abc_ run, 2131558400. As a blank final it is read from this class at run time and
   * cannot be a switch case label.
   */
  public static final int abc_action_bar_title_item;
  
  public static final int abc_action_bar_up_container = 2131558401;
  
  public static final int abc_action_menu_item_layout;
  
  public static final int abc_action_menu_layout;
  
  public static final int abc_action_mode_bar = 2131558404;
  
  public static final int abc_action_mode_close_item_material;
  
  public static final int abc_activity_chooser_view = 2131558406;
  
  public static final int abc_activity_chooser_view_list_item = 2131558407;
  
  public static final int abc_alert_dialog_button_bar_material = 2131558408;
  
  public static final int abc_alert_dialog_material = 2131558409;
  
  public static final int abc_alert_dialog_title_material = 2131558410;
  
  public static final int abc_cascading_menu_item_layout;
  
  public static final int abc_dialog_title_material;
  
  public static final int abc_expanded_menu_layout;
  
  public static final int abc_list_menu_item_checkbox;
  
  public static final int abc_list_menu_item_icon;
  
  public static final int abc_list_menu_item_layout;
  
  public static final int abc_list_menu_item_radio;
  
  public static final int abc_popup_menu_header_item_layout;
  
  public static final int abc_popup_menu_item_layout;
  
  /**
   * One of the few inline values inside the abc_ run. 2131558420 lies between
   * abc_popup_menu_item_layout and abc_screen_simple, which both get their values in the static
   * block.
   */
  public static final int abc_screen_content_include = 2131558420;
  
  public static final int abc_screen_simple;
  
  public static final int abc_screen_simple_overlay_action_mode;
  
  public static final int abc_screen_toolbar;
  
  public static final int abc_search_dropdown_item_icons_2line;
  
  public static final int abc_search_view;
  
  public static final int abc_select_dialog_material = 2131558426;
  
  /**
   * abc_tooltip closes the abc_ run at 2131558427. custom_dialog follows at 2131558446, so the
   * numbers in between are not used in this class.
   */
  public static final int abc_tooltip;
  
  public static final int custom_dialog = 2131558446;
  
  /**
   * The notification entries skip within their own range: 2131558552, 2131558553, then 2131558560,
   * 2131558561, 2131558565 and 2131558566.
   */
  public static final int notification_action = 2131558552;
  
  public static final int notification_action_tombstone = 2131558553;
  
  public static final int notification_template_custom_big = 2131558560;
  
  public static final int notification_template_icon_group = 2131558561;
  
  public static final int notification_template_part_chronometer = 2131558565;
  
  public static final int notification_template_part_time = 2131558566;
  
  public static final int select_dialog_item_material = 2131558585;
  
  public static final int select_dialog_multichoice_material = 2131558586;
  
  public static final int select_dialog_singlechoice_material = 2131558587;
  
  /**
   * Blank final outside the abc_ run: the static block gives it 2131558589, two above
   * select_dialog_singlechoice_material, so 2131558588 is unused here.
   */
  public static final int support_simple_spinner_dropdown_item;
  
  // Assigned here rather than inline so these are not compile-time constants.
  static {
    // Assignments follow declaration order, and each blank final gets exactly one, as the compiler
    // requires of a static final without an initializer.
    abc_action_bar_title_item = 2131558400;
    abc_action_menu_item_layout = 2131558402;
    abc_action_menu_layout = 2131558403;
    abc_action_mode_close_item_material = 2131558405;
    abc_cascading_menu_item_layout = 2131558411;
    abc_dialog_title_material = 2131558412;
    abc_expanded_menu_layout = 2131558413;
    abc_list_menu_item_checkbox = 2131558414;
    abc_list_menu_item_icon = 2131558415;
    abc_list_menu_item_layout = 2131558416;
    abc_list_menu_item_radio = 2131558417;
    abc_popup_menu_header_item_layout = 2131558418;
    abc_popup_menu_item_layout = 2131558419;
    abc_screen_simple = 2131558421;
    abc_screen_simple_overlay_action_mode = 2131558422;
    abc_screen_toolbar = 2131558423;
    abc_search_dropdown_item_icons_2line = 2131558424;
    abc_search_view = 2131558425;
    abc_tooltip = 2131558427;
    support_simple_spinner_dropdown_item = 2131558589;
  }
}
