/*
 * Holds a fixed catalogue of named colours, each an enum constant built from a java.awt.Color and
 * an optional list of key strings. Every constant keeps two colours: a default fixed when it is
 * built, and a current one. setColor replaces the current colour and clearColorScheme puts the
 * default back, so a colour scheme can be applied and undone at run time. A static map from
 * constant name to constant is filled once during class initialisation and serves both
 * getPredefinedColor and clearColorScheme. Four table constants take their starting colour from
 * UIManager at that moment, so the look-and-feel installed when the enum is first used decides
 * them.
 */
package nl.ixvodex.fews.common.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.HtmlColors;

/**
 * Declaration order fixes each constant's ordinal and the order getEnumConstants returns in the
 * static block, so inserting a constant shifts the ordinals of those after it. The trailing string
 * arguments of each constant are stored and handed back unchanged by getColorKeys. The enum reads
 * them nowhere else, though four table constants also pass their own key to UIManager.getColor.
 */
public enum PredefinedColor {
    /**
     * Color(int) packs red, green and blue into the low 24 bits and is always opaque, so 0xFFDC23
     * gives red 255, green 220 and blue 35. The same Color object becomes both the current and the
     * default colour, and "nimbusAlertYellow" is the single key stored with it.
     */
    ALERT_YELLOW(new Color(0xFFDC23), "nimbusAlertYellow"),

    ALTERNATE_ROW(new Color(0xFFFFFF), "Table.alternateRowColor"),

    BASE(new Color(0x33628C), "nimbusBase"),

    /**
     * The two-argument Color(int, boolean) with true reads the top byte as alpha. Here that byte
     * is 0x00, so the colour is fully transparent whatever the lower bytes hold.
     */
    BLANK_ICON(new Color(0x00000000, true)),

    BLUE_GRAY(new Color(0xA9B0BE), "nimbusBlueGrey"),

    /**
     * One colour can stand for many keys. All seven strings sit in one array and share whatever
     * setColor later puts on BORDER, because the colour belongs to the constant, not to each key.
     */
    BORDER(new Color(0xC0C0C0), "windowBorder", "nimbusBorder", "labelBorder", "panelBorder",
           "TabbedPane.darkShadow", "TabbedPane.highlight", "ToolBar.shadow"),

    BORDER_ACTIVE(new Color(0xB4B4B4), "InternalFrame.activeBorderColor", "activeCaptionBorder", "InternalFrame.borderColor"),

    BORDER_BUTTON(new Color(0x083F6B), "buttonBorderColor"),

    BORDER_DRAGGING(new Color(0x646464), "dragBorderColor"),

    BORDER_HIGHLIGHT(new Color(0xFFFFFF), "InternalFrame.borderHighlight", "highlightBorderColor"),

    BORDER_INACTIVE(new Color(0xF4F7FC), "inactiveCaptionBorder", "InternalFrame.inactiveBorderColor"),

    BUTTON_PRESSED(new Color(0xC0DCF3), "ToggleButton.selectedBackground", "Button.selectedBackground",
                   "ToggleButton.toolbar.selectedBackground", "Button.toolbar.selectedBackground"),

    BUTTON_ROLLOVER(new Color(0xD8E6F2), "ToggleButton.hoverBackground", "Button.hoverBackground",
                    "ToggleButton.toolbar.hoverBackground", "Button.toolbar.hoverBackground"),

    /**
     * A constant with no key strings still works with getColor and setColor. getColorKeys then
     * returns the array the constructor took from Clasz.strings.emptyArray().
     */
    CARET(new Color(0x000000)),

    CELL_CHECKBOX_BACKGROUND(new Color(0xFFFFFF)),

    CHART_BACKGROUND(new Color(0xFFFFFF)),

    CHART_PANEL_VALUE_MARKER(new Color(0x000000)),

    CLASS_BREAK_DEFAULT_GRAD1(new Color(0x0000FF)),

    CLASS_BREAK_DEFAULT_GRAD2(new Color(0xFF0000)),

    COLOR_CHOOSER(new Color(0xFFFFFF), "ColorChooser.swatchesDefaultRecentColor"),

    CONTROL(new Color(0xF0F0F0), "control"),

    CORRELATION_ITEM(new Color(0xA0A0A0)),

    CORRELATION_ITEM_LABEL(new Color(0xFEFFDB)),

    DEFAULT_ARROW(new Color(0x000000)),

    DEFAULT_LINE(new Color(0x000000)),

    DEFAULT_MAP_BACKGROUND(new Color(0xFFFFFF)),

    DESKTOP(new Color(0x3D6079), "desktop"),
    
    DESKTOP_BACKGROUND(new Color(0xABABAB), "Desktop.background"),

    DOUBLE_MASS_CURVE_VALUE_MARKER(new Color(0x404040)),

    DROP_LINE(new Color(0x73A4D1), "Table.dropLineColor", "Tree.dropLineColor", "List.dropLineColor",
              "List.dropLineColor", "Table.dropLineColor", "Tree.dropLineColor"),

    /**
     * Every key listed here is also carried by one of the WINDOW_BUTTON_*,
     * TOOL_SCROLL_BAR_UI_BACK_* or WINDOW_TITLE_BAR_* constants, each with a different colour.
     * Code that searches the constants by key can therefore meet two matches, and this enum does
     * nothing to choose between them.
     */
    DUMMY(new Color(0x000000), "Color.RAB_BACKGROUND_ACTIVE_END", "Color.RAB_BACKGROUND_ACTIVE_START", "Color.RAB_BACKGROUND_INACTIVE",
          "Color.RAB_FOREGROUND", "Color.RAB_FOREGROUND_UNAVAILABLE", "Color.RAB_MOUSE_IN_BORDER", "Color.RAB_MOUSE_OUT_BORDER",
          "Color.TOOL_SCROLL_BAR_UI_BCK_END",
          "Color.TOOL_SCROLL_BAR_UI_BCK_START", "Color.TWTB_BACKGROUND_ACTIVE_END", "Color.TWTB_BACKGROUND_ACTIVE_START",
          "Color.TWTB_BACKGROUND_INACTIVE_END", "Color.TWTB_BACKGROUND_INACTIVE_START", "Color.TWTB_ID_BACKGROUND_ACTIVE",
          "Color.TWTB_ID_BACKGROUND_ANIMATING", "Color.TWTB_ID_BACKGROUND_FLASHING_0", "Color.TWTB_ID_BACKGROUND_FLASHING_1",
          "Color.TWTB_ID_BACKGROUND_INACTIVE", "Color.TWTB_ID_FOREGROUND_ACTIVE", "Color.TWTB_ID_FOREGROUND_INACTIVE",
          "Color.TWTB_TAB_FOREGROUND_SELECTED", "Color.TWTB_TAB_FOREGROUND_UNSELECTED"),

    ERROR_MESSAGE_FOREGROUND(new Color(0xFF0000)),

    ETCHED_BORDER_HIGHLIGHT(new Color(0xFFFFFF), "EtchedBorder.highlight"),

    ETCHED_BORDER_SHADOW(new Color(0x868686), "EtchedBorder.shadow"),

    ETCHED_SELECTION_BORDER_HIGHLIGHT(new Color(0x000000)),

    ETCHED_SELECTION_BORDER_SHADOW(new Color(0x868686)),

    FLAG_BAR_BACKGROUND(new Color(0xC0C0C0)),

    FLOATING_FOREGROUND(new Color(0x404040), "ToolBar.floatingForeground"),

    FLOW_DOMAIN_MARKER(new Color(0xFFFFAF)),

    FORECAST_LIST_BOX_TITLE(new Color(0x000000)),

    /**
     * Keys such as ComboBox:\"ComboBox.listRenderer\".background contain real double-quote
     * characters once compiled; the backslashes are only Java string syntax and must stay if the
     * text is edited. Keys of this component-path shape are stored in the same array as plain keys
     * like Panel.background.
     */
    GENERAL_BACKGROUND(new Color(0xF0F0F0), "Label.background", "ScrollPane.background", "ArrowButton.background", "Button.background",
                       "CheckBox.background", "CheckBox.interiorBackground", "CheckBoxMenuItem.background", "ColorChooser.background",
                       "ComboBox.buttonBackground", "ComboBox:\"ComboBox.listRenderer\".background", "DesktopIcon.background",
                       "DesktopPane.background", "EditorPane.background", "FileChooser.background", "InternalFrame.background",
                       "InternalFrame.minimizeIconBackground", "InternalFrameTitlePane.background", "Menu.background",
                       "MenuItem.background", "OptionPane.background", "Panel.background", "PopupMenu.background",
                       "PopupMenuSeparator.background", "ProgressBar.background", "RadioButton.background",
                       "RadioButton.interiorBackground", "RadioButtonMenuItem.background", "RootPane.background", "ScrollBar.background",
                       "ScrollBarThumb.background", "ScrollBarTrack.background", "Separator.background", "Slider.background",
                       "SliderThumb.background", "SliderTrack.background", "SplitPane.background", "TabbedPane.background",
                       "TabbedPane.tabAreaBackground", "Table.focusCellBackground", "Table:\"Table.cellRenderer\".background",
                       "TableHeader.background", "TableHeader.focusCellBackground", "ToggleButton.background", "ToolBar.background",
                       "ToolBar.dockingBackground", "ToolBar.floatingBackground", "Viewport.background", "\"Table.editor\".background",
                       "\"Tree.cellEditor\".background", "background", "nimbusLightBackground", "TabbedPane.shadow", "controlShadow",
                       "controlDkShadow", "controlLtHighlight", "controlLHighlight", "controlHighlight", "Button.light", "Button.shadow",
                       "Button.highlight", "Button.darkShadow", "ToggleButton.light", "ToggleButton.highlight", "ToggleButton.shadow",
                       "ToggleButton.darkShadow"),

    GENERAL_BACKGROUND_ACTIVE(new Color(0x99B4D1), "InternalFrame.activeTitleBackground", "activeCaption"),

    /**
     * 0xf0f0f0 is the same value as GENERAL_BACKGROUND's 0xF0F0F0, since hex digits ignore case.
     * The two constants still own separate Color objects and separate current colours, so setColor
     * on one leaves the other unchanged.
     */
    GENERAL_BACKGROUND_DISABLED(new Color(0xf0f0f0), "EditorPane.disabledBackground", "ComboBox.disabledBackground",
                                "PasswordField.disabledBackground", "FormattedTextField.disabledBackground", "TextField.disabledBackground",
                                "TextArea.disabledBackground", "TextPane.disabledBackground"),

    GENERAL_BACKGROUND_INACTIVE(new Color(0xFFFFFF), "inactiveCaption", "TextArea.inactiveBackground", "EditorPane.inactiveBackground",
                                "TextPane.inactiveBackground", "PasswordField.inactiveBackground", "FormattedTextField.inactiveBackground",
                                "TextField.inactiveBackground", "InternalFrame.inactiveTitleBackground"),

    /**
     * Bracketed parts such as [Selected] or [Enabled+Selected] are part of the key text itself.
     * This enum stores them exactly as written and never splits out or interprets the states.
     */
    GENERAL_BACKGROUND_SELECTED(new Color(0xFFFFFF), "ComboBox:\"ComboBox.renderer\"[Selected].background",
                                "ComboBox:\"ComboBox.listRenderer\"[Selected].background", "Table[Enabled+Selected].textBackground",
                                "List[Selected].textBackground", "nimbusSelection", "nimbusSelectionBackground",
                                "Table[Disabled+Selected].textBackground", "List[Disabled+Selected].textBackground",
                                "List:\"List.cellRenderer\"[Disabled].background", "TabbedPane.selected", "TabbedPane.contentAreaColor"),

    /**
     * One colour backs a long list of per-component disabled keys. Most keys ending in
     * disabledText belong to TEXT_DISABLED instead, but CheckBox.disabledText and
     * RadioButton.disabledText appear both here and there.
     */
    GENERAL_DISABLED(new Color(0xD6D9DF), "CheckBox.disabledText", "RadioButton.disabledText", "TextPane.disabled", "TextArea.disabled",
                     "FormattedTextField.disabled", "TextField.disabled", "MenuBar.disabled", "SplitPane.disabled", "Spinner.disabled",
                     "EditorPane.disabled", "DesktopPane.disabled", "ScrollBarThumb.disabled", "PopupMenu.disabled", "ColorChooser.disabled",
                     "OptionPane.disabled", "Menu.disabled", "ScrollBar.disabled", "DesktopIcon.disabled",
                     "RadioButtonMenuItem.disabled", "SliderTrack.disabled", "TableHeader.disabled", "TabbedPane.disabled",
                     "RootPane.disabled", "ArrowButton.disabled", "PasswordField.disabled", "ComboBox.disabled", "Table.disabled",
                     "ToolBar.disabled", "Separator.disabled", "RadioButton.disabled", "CheckBoxMenuItem.disabled", "Slider.disabled",
                     "Viewport.disabled", "List.disabled", "ToolTip.disabled", "InternalFrameTitlePane.disabled", "ScrollBarTrack.disabled",
                     "InternalFrame.disabled", "Label.disabled", "MenuItem.disabled", "PopupMenuSeparator.disabled", "ScrollPane.disabled",
                     "FileChooser.disabled", "ToggleButton.disabled", "SliderThumb.disabled", "Panel.disabled", "ProgressBar.disabled",
                     "Button.disabled", "Tree.disabled", "CheckBox.disabled", "ArrowButton.arrowDisabledColor",
                     "Slider.thumbDisabledColor"),

    GENERAL_DRAGGING(new Color(0x404040), "SplitPaneDivider.draggingColor"),

    GENERAL_FOCUS(new Color(0x000000), "ToggleButton.focus", "RadioButton.focus", "CheckBox.focus", "Button.focus", "menuselectedItemF",
                  "menuselectedItemB", "TabbedPane.focus", "nimbusFocus", "Slider.focus"),

    GENERAL_FOREGROUND(new Color(0x000000), "Slider.foreground", "SliderTrack.foreground", "ScrollBarTrack.foreground",
                       "ScrollBar.foreground", "ScrollBarThumb.foreground", "SliderThumb.foreground", "Spinner.foreground",
                       "ScrollBar.foreground", "Slider.foreground", "Spinner.foreground", "InternalFrameTitlePane.foreground",
                       "InternalFrame.activeTitleForeground", "InternalFrame.foreground", "OptionPane.foreground", "DesktopIcon.foreground",
                       "Viewport.foreground", "ColorChooser.foreground", "SplitPane.foreground", "ToolBar.foreground", "TextArea.foreground",
                       "FileChooser.foreground", "Tree.foreground", "TextPane.foreground", "TableHeader.foreground", "ScrollPane.foreground",
                       "MenuBar.foreground", "TabbedPane.foreground", "RadioButton.foreground", "Button.foreground", "PopupMenu.foreground",
                       "Table.foreground", "List.foreground", "DesktopPane.foreground", "EditorPane.foreground", "Label.foreground",
                       "ArrowButton.foreground", "ToolTip.foreground", "Panel.foreground", "CheckBox.foreground", "ComboBox.foreground",
                       "FormattedTextField.foreground", "RootPane.foreground", "PasswordField.foreground", "TextField.foreground",
                       "ToggleButton.foreground", "ComboBox.foreground", "PasswordField.caretForeground", "ToggleButton.foreground",
                       "FormattedTextField.foreground", "Table.foreground", "ScrollPane.foreground", "TableHeader.foreground",
                       "ToolBar.foreground", "MenuItem.foreground", "EditorPane.caretForeground", "TextField.caretForeground",
                       "RadioButtonMenuItem.acceleratorForeground", "CheckBoxMenuItem.acceleratorForeground",
                       "RadioButtonMenuItem.foreground", "Menu.foreground", "TextArea.foreground", "OptionPane.messageForeground",
                       "Table.focusCellForeground", "Menu.acceleratorForeground", "ColorChooser.foreground", "FormattedTextField.caretForeground",
                       "TextPane.caretForeground", "CheckBoxMenuItem.foreground", "List.foreground", "Label.foreground", "RadioButton.foreground",
                       "TextPane.foreground", "EditorPane.foreground", "OptionPane.foreground", "Tree.foreground", "TabbedPane.foreground",
                       "Viewport.foreground", "TextField.foreground", "PopupMenu.foreground", "ToolTip.foreground", "MenuBar.foreground",
                       "TextArea.caretForeground", "PasswordField.foreground", "MenuItem.acceleratorForeground", "Button.foreground",
                       "CheckBoxMenuItem.foreground", "Menu.foreground", "RadioButtonMenuItem.foreground", "MenuItem.foreground",
                       "CheckBoxMenuItem.acceleratorSelectionForeground", "Menu.acceleratorSelectionForeground",
                       "MenuItem.acceleratorSelectionForeground", "RadioButtonMenuItem.acceleratorSelectionForeground",
                       "PopupMenuSeparator.foreground", "ProgressBar.foreground"),

    /**
     * Label.disabledForeground is also a key of TEXT_DISABLED, which has its own default colour,
     * so a search of the constants by this key finds both.
     */
    GENERAL_FOREGROUND_DISABLED(new Color(0x6D6D6D), "MenuItem.disabledForeground", "RadioButtonMenuItem.disabledForeground",
                                "ComboBox.disabledForeground", "Label.disabledForeground"),

    GENERAL_FOREGROUND_DOCKING(new Color(0xFF0000), "ToolBar.dockingForeground"),

    GENERAL_FOREGROUND_INACTIVE(new Color(0x6D6D6D), "TextArea.inactiveForeground", "EditorPane.inactiveForeground",
                                "TextPane.inactiveForeground", "PasswordField.inactiveForeground", "Button.disabledForeground",
                                "FormattedTextField.inactiveForeground", "TextField.inactiveForeground", "InternalFrame.inactiveTitleForeground"),

    GENERAL_HIGHLIGHT(new Color(0xFFFFFF), "ScrollBar.highlight", "Table.highlight", "TextField.highlight", "ToolBar.highlight",
                      "SplitPane.highlight", "Slider.highlight", "ProgressBar.highlight", "ComboBox.buttonHighlight", "MenuBar.highlight",
                      "CheckBox.highlight", "Separator.highlight", "RadioButton.highlight", "textHighlightText", "InternalFrame.resizeIconHighlight"),

    GENERAL_LIGHT(new Color(0xE3E3E3), "RadioButton.light", "ToolBar.light", "TabbedPane.light", "InternalFrame.borderLight", "TextField.light",
                  "Table.light", "CheckBox.light", "Table.sortIconLight"),

    GENERAL_SHADOW(new Color(0xA0A0A0), "ScrollBar.shadow", "MenuBar.shadow", "ComboBox.buttonShadow", "InternalFrame.resizeIconShadow",
                   "RadioButton.shadow", "ProgressBar.shadow", "SplitPane.shadow", "TextField.shadow", "CheckBox.shadow",
                   "InternalFrame.borderShadow", "Separator.shadow", "Slider.shadow", "Table.shadow"),

    GENERAL_SHADOW_DARK(new Color(0x696969), "ScrollBar.darkShadow", "Table.darkShadow", "ToolBar.darkShadow", "RadioButton.darkShadow",
                        "ComboBox.buttonDarkShadow", "CheckBox.darkShadow", "TextField.darkShadow", "InternalFrame.borderDarkShadow",
                        "SplitPane.darkShadow"),

    GENERAL_SHADOW_DISABLED(new Color(0xFFFFFF), "Label.disabledShadow", "Button.disabledShadow"),

    GREEN(new Color(0xB0B332), "nimbusGreen"),

    GRID_CONTOUR(new Color(0x000000)),

    GRID_DISPLAY_COMPASS_ROSE_BORDER(new Color(0x000000)),

    GRID_DISPLAY_COMPASS_ROSE_LEFT_HALF(new Color(0x000000)),

    GRID_DISPLAY_COMPASS_ROSE_RIGHT_HALF(new Color(0xFFFFFF)),

    GRID_DISPLAY_COMPONENT_BORDER(new Color(0x000000)),

    GRID_DISPLAY_DEFAULT_CIRCLE_BORDER(new Color(0x000000)),

    GRID_DISPLAY_EMPTY_IMAGE(new Color(0xFFFFFF)),

    GRID_DISPLAY_SCALE_BAR_SEGMENT_EVEN(new Color(0x000000)),

    GRID_DISPLAY_SCALE_BAR_SEGMENT_ODD(new Color(0xFFFFFF)),

    GRID_DISPLAY_SELECTION_FOREGROUND(new Color(0x00FF00)),

    GRID_DISPLAY_SELECTION_RECTANGLE(new Color(0x404040)),

    GRID_DISPLAY_SKETCH_POINT(new Color(0x000000)),

    GRID_DISPLAY_XOR_ALTERNATION(new Color(0xC0C0C0)),

    GRID_EXCLUDED1(new Color(0x0000FF)),

    GRID_EXCLUDED2(new Color(0xFF0000)),

    GRID_EXCLUDED3(new Color(0x43B7BA)),

    GRID_LINES(new Color(0xC0C0C0), "Table.gridColor"),

    HASH(new Color(0x808080), "Tree.hash"),

    ICON_LINE(new Color(0x030303), "ArrowButton.arrowColor", "Slider.lineColor"),

    INFO(new Color(0xF2F2BD), "info"),

    INFO_BLUE(new Color(0x2F5CB4), "nimbusInfoBlue"),

    LABEL_BACKGROUND(new Color(0xFFFFFF)),

    LABEL_FOREGROUND(new Color(0x000000)),

    LOCATION_RESULTS_BORDER(new Color(0x404040)),

    LONGITUDINAL_VALUE_MARKER(new Color(0xF87A17)),

    LOOKUP_RULE_DEFAULT(new Color(0x00FFFF)),

    /**
     * With hasAlpha true, the leading 0x78 is alpha, that is 120 of 255. White is therefore drawn
     * at roughly 47 percent opacity. Without the boolean, that byte would be discarded and the
     * colour would be opaque.
     */
    MAP_LABEL_BACKGROUND(new Color(0x78FFFFFF, true)),

    MAP_LABEL_CURRENT_TIME(new Color(0xFF0000)),

    MAP_SELECTION_HIGHLIGHT(new Color(0x404040)),

    MAP_SELECTION_HIGHLIGHT_ALTERNATE(new Color(0xC0C0C0)),

    MAP_TRACK_CURRENT_TIME(new Color(0xFFFF00)),

    MAP_TRACK_LINE(new Color(0xFF0000)),

    MENU(new Color(0xE3E3E3), "menu"),

    MODEL_STATUS_FAILED_BACKGROUND(new Color(0xFF0000)),

    MODEL_STATUS_RUNNING_BACKGROUND(new Color(0xFF00FF)),

    MODEL_STATUS_SUCCESSFUL_BACKGROUND(new Color(0x00FF00)),

    MODEL_USER_PROFILE_BACKGROUND(new Color(0x00FF00)),

    MODEL_VALUE_SET_BACKGROUND(new Color(0x00FF00)),

    MODEL_VALUE_TUNED_BACKGROUND(new Color(0x87CEFA)),

    MODIFIER_LOCKED(new Color(0x808080)),

    MODIFIER_PARTLY_ACTIVE(new Color(0xFFFF00)),

    ORANGE(new Color(0xBF6204), "nimbusOrange"),

    ORIGINAL_VALUE_MARKER(new Color(0x0000FF)),

    PANEL_BACKGROUND(new Color(0xFFFFFF)),

    PCA_VALUE_MARKER(new Color(0xFF0000)),

    PERCENTAGE_DOMAIN_MARKER(new Color(0x0000FF)),

    PLOT_ANNOTATION_FOREGROUND(new Color(0x000000)),

    PLOT_AXIS_LABEL(new Color(0x000000)),

    PLOT_BACKGROUND(new Color(0xFFFFFF)),

    PLOT_LABEL(new Color(0x000000)),

    PLOT_LEGEND_LABEL(new Color(0x000000)),

    PLOT_LEGEND_LABEL_SELECTED(new Color(0x0000FF)),

    PLOT_LONGITUDINAL_MAXIMUM(new Color(0xFF0000)),

    PLOT_LONGITUDINAL_MINIMUM(new Color(0x00FF00)),

    PLOT_LONGITUDINAL_RIVER_BED(new Color(0x980517)),

    PLOT_LONGITUDINAL_VALUE(new Color(0x0000FF)),

    PLOT_LONGITUDINAL_VALUE_MARKER(new Color(0xF87A17)),

    PLOT_SLIDE_BACKGROUND(new Color(0x404040)),

    PLOT_TICK_LABEL(new Color(0x000000)),

    PLOT_TICK_MARK(new Color(0x000000)),

    PLOT_UNIT_INSIDE(new Color(0xFFFFFF)),

    PLOT_UNIT_OUTSIDE(new Color(0x000000)),

    PLOT_WHAT_IF_AXIS_LABEL(new Color(0xFFFFFF)),

    PLOT_WHAT_IF_TICK_LABEL(new Color(0xFFFFFF)),

    PLOT_WHAT_IF_TICK_MARK(new Color(0xFFFFFF)),

    POLYGON(new Color(0x00FFFF)),

    /**
     * Alpha is 0x50, that is 80 of 255 or about 31 percent, applied over the blue in the low
     * bytes.
     */
    POLYGON_SELECTED(new Color(0x500000FF, true)),

    RAIN_DOMAIN_MARKER(new Color(0xFFFF00)),

    RED(new Color(0xA92E22), "nimbusRed"),

    SCALAR_PLOT_MARKER(new Color(0x000000)),

    SCATTER_PLOT_SELECTION_BACKGROUND(new Color(0x0000FF)),

    SCENARIO_EDITOR_DIALOG_BACKGROUND(new Color(0xFF0000)),

    SCENARIO_EDITOR_TITLE_BACKGROUND(new Color(0xC0C0C0)),

    SCROLLBAR(new Color(0xCDD0D5), "scrollbar"),

    SELECTION_BACKGROUND(new Color(0x3399FF), "PasswordField.selectionBackground", "Tree.selectionBackground", "TextArea.selectionBackground",
                         "TextField.selectionBackground", "Menu.selectionBackground", "CheckBoxMenuItem.selectionBackground",
                         "MenuItem.selectionBackground", "EditorPane.selectionBackground", "TextPane.selectionBackground",
                         "RadioButtonMenuItem.selectionBackground", "ComboBox.selectionBackground", "List.selectionBackground",
                         "FormattedTextField.selectionBackground", "ProgressBar.selectionBackground"),

    SELECTION_BORDER(new Color(0x000000), "Tree.selectionBorderColor", "selectionBorderColor"),

    SELECTION_BORDER_BACKGROUND(new Color(0x808080)),

    SELECTION_FOREGROUND(new Color(0xFFFFFF), "Tree.selectionForeground", "CheckBoxMenuItem.selectionForeground", "TextPane.selectionForeground",
                         "ComboBox.selectionForeground", "EditorPane.selectionForeground", "MenuItem.selectionForeground",
                         "TextArea.selectionForeground", "RadioButtonMenuItem.selectionForeground", "Menu.selectionForeground",
                         "Tree.selectionForeground", "PasswordField.selectionForeground", "FormattedTextField.selectionForeground",
                         "List.selectionForeground", "TextField.selectionForeground", "ProgressBar.selectionForeground"),

    SEPARATOR_FOREGROUND(new Color(0xC0C0C0), "Separator.foreground"),

    /**
     * Fully transparent, for the same reason as BLANK_ICON: the alpha byte of 0x00000000 is zero.
     */
    SHAPE_DEFAULT_BACKGROUND(new Color(0x00000000, true)),

    SHAPE_FILL_COLOR(new Color(0xFF0000)),

    SHAPE_ICON_FILL(new Color(0xFFFFFF)),

    SHAPE_ICON_LINE(new Color(0xFFFFFF)),

    SLIDER_PANEL_BACKGROUND_CHANGED(new Color(0xFFFF00)),

    SLIDER_THUMB(new Color(0x3672D0), "Slider.thumbColor"),

    SORT_ICON(new Color(0xA0A0A0), "Table.sortIconColor"),

    STATISTICS_XY_EDITABLE(new Color(0x00FFFF)),

    STATISTICS_XY_NON_EDITABLE(new Color(0xE6E6E6)),

    STATUS_BAR_CAPACITY(new Color(0xADDFFF)),

    STATUS_BAR_CAPACITY_WARNING(new Color(0xFF0000)),

    STATUS_BAR_CONNECTING(new Color(0xF79F81)),

    /**
     * STATUS_BAR_FAILOVER and STATUS_BAR_DOWN share the value 0xFFC800 but are separate constants,
     * so a scheme can recolour one without the other.
     */
    STATUS_BAR_FAILOVER(new Color(0xFFC800)),

    STATUS_BAR_DOWN(new Color(0xFFC800)),

    STATUS_BAR_FOREGROUND(new Color(0x000000)),

    STATUS_BAR_INDEXING_BACKGROUND(new Color(0xFF00FF)),

    STATUS_BAR_LABEL_HOVER_COLOR(new Color(0x0000FF)),

    STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE(new Color(0xE77471)),

    STATUS_BAR_LOGGED_ON(new Color(0xD0F5A9)),

    STATUS_BAR_SNAPSHOT_UPDATE(new Color(0xFF0000)),

    STATUS_BAR_SNAPSHOT(new Color(0xD0F5A9)),

    STATUS_BAR_OK_FOREGROUND(new Color(0x0000FF)),

    STATUS_BAR_PROGRESS(new Color(0xADDFFF)),

    STATUS_BAR_FINISHED(new Color(0x5060B0)),

    STATUS_BAR_PROGRESS_OC(new Color(0xFF0000)),

    STATUS_BAR_ROLLING_BARREL(new Color(0xF75431)),
    
    STATUS_BAR_SYNCHRONISING(new Color(0xF5A9F2)),

    STATUS_BAR_TIME_PAUSED_BACKGROUND(new Color(0xF79F81)),

    TABLE_BACKGROUND(new Color(0xFFFFFF)),

    /**
     * UIManager.getColor runs once, while the enum class initialises. The starting and default
     * colour are therefore whatever the installed look-and-feel reports for Table.background at
     * that moment. Installing another look-and-feel later does not refresh this constant; only
     * setColor changes it.
     */
    TABLE_CELL_BACKGROUND(UIManager.getColor("Table.background"), "Table.background"),

    TABLE_CELL_FILTERED_BACKGROUND(new Color(0xADDFFF)),

    TABLE_CELL_BOX_WHISKER_CATEGORY_BACKGROUND(new Color(0x00FFFF)),

    TABLE_CELL_BOX_WHISKER_VALUES_BACKGROUND(new Color(0x0000FF)),

    TABLE_CELL_CALIBRATION_BACKGROUND(new Color(0xFFFFFF)),

    TABLE_CELL_CALIBRATION_BACKGROUND_CHANGED(new Color(0xFFFFA4)),

    TABLE_CELL_CALIBRATION_FOREGROUND(new Color(0x000000)),

    TABLE_CELL_CALIBRATION_FOREGROUND_SELECTED(new Color(0x0000FF)),

    TABLE_CELL_CHANGED_AND_COMMITTED(new Color(0xDEEBDC)),

    TABLE_CELL_CHANGED_AND_UNCOMMITTED(new Color(0xE77471)),

    TABLE_CELL_CHANGED_BACKGROUND(new Color(0xFFFFD8)),

    TABLE_CELL_CHANGED_FOREGROUND(new Color(0x0000FF)),

    TABLE_CELL_COLOR_PENDING_BACKGROUND(new Color(0xC0C0C0)),

    TABLE_CELL_COLOR_UNKNOWN_BACKGROUND(new Color(0xFF00FF)),

    TABLE_CELL_COLUMN_HEADER_BACKGROUND(new Color(0xC0C0C0)),

    TABLE_CELL_COLUMN_HEADER_FOREGROUND(new Color(0x000000)),

    TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND(new Color(0xFFFFFF)),

    TABLE_CELL_CONFIG_ACTIVE_BACKGROUND(new Color(0xFFFF00)),

    TABLE_CELL_CONFIG_ACTIVE_FOREGROUND(new Color(0x000000)),

    TABLE_CELL_CONFIG_INACTIVE_BACKGROUND(new Color(0xFFFFFF)),

    TABLE_CELL_CONFIG_INACTIVE_FOREGROUND(new Color(0x000000)),

    TABLE_CELL_DASHED_BORDER(new Color(0x0000FF)),

    TABLE_CELL_DATE_BACKGROUND(new Color(0xc1ddf3)),

    /**
     * The colour comes from an HtmlColors constant rather than a literal. This constant keeps that
     * same object as its default, and hasDefaultColor compares against it by value through
     * Color.equals.
     */
    TABLE_CELL_DATE_BEFORE_TZERO_BACKGROUND(HtmlColors.WHEAT),

    TABLE_CELL_DATE_MIDNIGHT_BACKGROUND(HtmlColors.DARK_SEA_GREEN1),

    TABLE_CELL_DATE_TEXT(new Color(0x000000)),

    TABLE_CELL_DATE_TEXT_INVALID_DATE(new Color(0xFF0000)),

    TABLE_CELL_DISABLED_BACKGROUND(new Color(0x808080)),

    TABLE_CELL_EDITABLE_BACKGROUND(new Color(0xFFFFFF)),

    TABLE_CELL_EDITABLE_MISSING_BACKGROUND(new Color(0xFEE8C6)),

    TABLE_CELL_FILES_FAILED_BACKGROUND(new Color(0xFF0000)),

    TABLE_CELL_FORECAST_EXPIRED_FOREGROUND(new Color(0xFF0000)),

    /**
     * Like TABLE_CELL_BACKGROUND, this is read from UIManager during class initialisation, here
     * under Table.foreground, which is also its only stored key.
     */
    TABLE_CELL_FOREGROUND(UIManager.getColor("Table.foreground"), "Table.foreground"),

    TABLE_CELL_HEADER_BACKGROUND(new Color(0xECE5C6)),

    TABLE_CELL_LINE_BORDER(new Color(0xFFFFFF)),

    TABLE_CELL_NEVER_IMPORTED_BACKGROUND(new Color(0xFF0000)),

    TABLE_CELL_NEVER_TRANSFERRED_BACKGROUND(new Color(0xFF0000)),

    TABLE_CELL_CATALOGUE_NOT_AVAILABLE_BACKGROUND(new Color(0xE77471)),

    TABLE_CELL_NOT_EDITABLE_BACKGROUND(new Color(0xE6E6E6)),

    TABLE_CELL_RUNNING_BACKGROUND(new Color(0xD0F5A9)),

    TABLE_CELL_RUN_INFO_ROW_SELECTED_BACKGROUND(new Color(0xFFFFD8)),

    TABLE_CELL_SAVED_FOREGROUND(new Color(0xFF00FF)),

    /**
     * The selection background here and the selection foreground below are both captured from
     * UIManager once, at class initialisation, under the same key each constant stores.
     */
    TABLE_CELL_SELECTED_BACKGROUND(UIManager.getColor("Table.selectionBackground"), "Table.selectionBackground"),

    TABLE_CELL_SELECTED_FOREGROUND(UIManager.getColor("Table.selectionForeground"), "Table.selectionForeground"),

    TABLE_CELL_SELECTION_BORDER(new Color(0x0000FF)),

    TABLE_CELL_TIME_SERIES_BORDER(new Color(0x000000)),

    TABLE_ROW_TAB_BACKGROUND(new Color(0xFFFFFF)),

    TEXT(new Color(0x000000), "text", "controlText", "infoText", "menuText", "textText", "activeCaptionText", "windowText"),

    TEXT_BACKGROUND(new Color(0xFFFFFF), "FormattedTextField.background", "Tree.background", "List.background",
                    "Tree:TreeCell[Enabled+Focused].background", "Tree:TreeCell[Enabled].background", "textBackground",
                    "Tree.textBackground", "Tree.textBackground", "TextField.background", "TextPane.background", "EditorPane.background",
                    "TextArea.background", "PasswordField.background", "ComboBox.background", "FileChooser.listViewBackground", "Spinner.background"),

    /**
     * Color.BLACK equals new Color(0x000000) under Color.equals, which compares the packed ARGB
     * value. Applying an opaque black to this constant therefore leaves hasDefaultColor true.
     */
    TEXT_BORDER(Color.BLACK),

    /**
     * CheckBox.disabledText and RadioButton.disabledText also sit on GENERAL_DISABLED, and
     * Label.disabledForeground on GENERAL_FOREGROUND_DISABLED, each paired with a different
     * colour.
     */
    TEXT_DISABLED(new Color(0x8E8F91), "Label.disabledForeground", "Button.disabledText", "ToggleButton.disabledText", "textInactiveText",
                  "TextField.disabledText", "TextPane.disabledText", "TextArea.disabledText", "FormattedTextField.disabledText",
                  "InternalFrameTitlePane.disabledText", "inactiveCaptionText", "ScrollBarTrack.disabledText", "SliderTrack.disabledText",
                  "Slider.disabledText", "DesktopPane.disabledText", "InternalFrame.disabledText", "SplitPane.disabledText",
                  "OptionPane.disabledText", "ToolBar.disabledText", "Table.disabledText", "Tree.disabledText", "ColorChooser.disabledText",
                  "ScrollBarThumb.disabledText", "TabbedPane.disabledText", "ComboBox.disabledText", "PopupMenuSeparator.disabledText",
                  "DesktopIcon.disabledText", "PopupMenu.disabledText", "ArrowButton.disabledText", "Separator.disabledText",
                  "Spinner.disabledText", "ScrollPane.disabledText", "ScrollBar.disabledText", "Panel.disabledText", "RootPane.disabledText",
                  "SliderThumb.disabledText", "MenuBar.disabledText", "TableHeader.disabledText", "Viewport.disabledText",
                  "FileChooser.disabledText", "ToolTip.disabledText", "CheckBoxMenuItem.disabledText", "RadioButton.disabledText",
                  "CheckBox.disabledText", "RadioButtonMenuItem.disabledText", "nimbusDisabledText", "Menu.disabledText",
                  "ToggleButton.disabledText", "MenuItem.disabledText", "Button.disabledText", "EditorPane.disabledText", "List.disabledText",
                  "ProgressBar.disabledText", "Label.disabledText", "PasswordField.disabledText"),

    TEXT_FOREGROUND(new Color(0x232324), "InternalFrame:InternalFrameTitlePane[Enabled].textForeground",
                    "MenuBar:Menu[Enabled].textForeground", "MenuItem[Enabled].textForeground", "Table.textForeground",
                    "Menu[Enabled].textForeground", "CheckBoxMenuItem[Enabled].textForeground", "RadioButtonMenuItem[Enabled].textForeground",
                    "Tree.textForeground", "textForeground", "Tree.textForeground", "ToolBarSeparator.textForeground"),

    TEXT_FOREGROUND_DISABLED(new Color(0x8E8F91), "ToggleButton[Disabled+Selected].textForeground",
                             "ToolBar:ToggleButton[Disabled+Selected].textForeground", "List:\"List.cellRenderer\"[Disabled].textForeground",
                             "ComboBox:\"ComboBox.listRenderer\"[Disabled].textForeground", "List[Disabled].textForeground",
                             "Menu[Disabled].textForeground", "Tree:\"Tree.cellRenderer\"[Disabled].textForeground",
                             "ComboBox:\"ComboBox.textField\"[Disabled].textForeground", "ToggleButton[Disabled].textForeground",
                             "MenuItem:MenuItemAccelerator[Disabled].textForeground", "RadioButtonMenuItem[Disabled].textForeground",
                             "Label[Disabled].textForeground", "TextArea[Disabled].textForeground", "TextPane[Disabled].textForeground",
                             "TextArea[Disabled+NotInScrollPane].textForeground", "RadioButton[Disabled].textForeground",
                             "CheckBox[Disabled].textForeground", "TabbedPane:TabbedPaneTab[Disabled].textForeground",
                             "TextField[Disabled].textForeground", "ComboBox:\"ComboBox.renderer\"[Disabled].textForeground",
                             "Button[Disabled].textForeground", "CheckBoxMenuItem[Disabled].textForeground",
                             "Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].textForeground", "MenuItem[Disabled].textForeground",
                             "MenuBar:Menu[Disabled].textForeground", "FormattedTextField[Disabled].textForeground",
                             "\"Tree.cellEditor\"[Disabled].textForeground", "EditorPane[Disabled].textForeground",
                             "ProgressBar[Disabled].textForeground", "PasswordField[Disabled].textForeground",
                             "\"Table.editor\"[Disabled].textForeground"),

    TEXT_HIGHLIGHT(new Color(0x39698A), "textHighlight"),

    TEXT_HYPERLINK(new Color(0x0000EE)),

    TEXT_SELECTED(new Color(0xFFFFFF), "MenuBar:Menu[Selected].textForeground", "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground",
                  "TextField[Selected].textForeground", "EditorPane[Selected].textForeground",
                  "TabbedPane:TabbedPaneTab[Focused+selected+Selected].textForeground",
                  "Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].textForeground", "List[Selected].textForeground",
                  "Menu[Enabled+Selected].textForeground", "Tree:TreeCell[Enabled+Selected].textForeground",
                  "ComboBox:\"ComboBox.textField\"[Selected].textForeground", "\"Table.editor\"[Selected].textForeground",
                  "ComboBox:\"ComboBox.renderer\"[Selected].textForeground", "TabbedPane:TabbedPaneTab[selected+Selected].textForeground",
                  "RadioButtonMenuItem[MouseOver+Selected].textForeground", "PasswordField[Selected].textForeground",
                  "CheckBoxMenuItem[MouseOver+Selected].textForeground", "Table[Enabled+Selected].textForeground",
                  "TextPane[Selected].textForeground", "TextArea[Selected].textForeground",
                  "Spinner:Panel:\"Spinner.formattedTextField\"[Selected].textForeground", "FormattedTextField[Selected].textForeground",
                  "Tree:TreeCell[Focused+Selected].textForeground", "\"Tree.cellEditor\"[Selected].textForeground",
                  "CheckBoxMenuItem:MenuItemAccelerator[MouseOver].textForeground", "MenuItem:MenuItemAccelerator[MouseOver].textForeground",
                  "RadioButtonMenuItem[MouseOver].textForeground", "RadioButtonMenuItem:MenuItemAccelerator[MouseOver].textForeground",
                  "MenuItem[MouseOver].textForeground", "Menu:MenuItemAccelerator[MouseOver].textForeground",
                  "CheckBoxMenuItem[MouseOver].textForeground", "Button[Default+selected].textForeground", "nimbusSelectedText"),

    THRESHOLD_ATTRIBUTE_MISSING_VALUE(new Color(0xFFFFC8)),

    THRESHOLD_ATTRIBUTE_NO_CROSSING(new Color(0x00FF00)),

    THRESHOLD_DEFAULT_CLASS_BREAK(new Color(0xFFFFFF)),

    THRESHOLD_SKILL_SCORE_MATCHING(new Color(0x00FF00)),

    THRESHOLD_SKILL_SCORE_MISSING_FORECAST(new Color(0xFFFF00)),

    THRESHOLD_SKILL_SCORE_MISSING_OBSERVED(new Color(0xFFC800)),

    THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM(new Color(0xFFFFC8)),

    /**
     * ScrollBar.thumb and its highlight and shadow keys all map to this one colour. Through this
     * constant a scheme can only give all four the same value.
     */
    THUMB(new Color(0xCBCBCB), "ScrollBar.thumb", "ScrollBar.thumbHighlight", "ScrollBar.thumbDarkShadow", "ScrollBar.thumbShadow"),

    THUMBNAIL_DIALOG_LINE_BORDER(new Color(0x0000FF)),

    TICK(new Color(0x232830), "Slider.tickColor"),

    TIME_NAVIGATION_START_DAY(new Color(0x000000)),

    TIME_SERIES_CALIBRATION_LABEL_FOREGROUND(new Color(0xFF0000)),

    TIME_SERIES_COMPARE1(new Color(0x00FF00)),

    TIME_SERIES_COMPARE2(new Color(0xFF0000)),

    TIME_SERIES_DEFAULT(new Color(0x808080)),

    TIME_SERIES_DIALOG_COLUMN_HEADER_COLOR(new Color(0xFFFFFF)),

    TIME_SERIES_FILTERED_BACKGROUND(new Color(0xADDFFF)),

    TIME_SERIES_GROUP_BASIS_STATISTICS(new Color(0x0000FF)),

    TIME_SERIES_GROUP_COMPLETED_DOUBTFUL(new Color(0x8A4117)),

    TIME_SERIES_GROUP_COMPLETED_RELIABLE(new Color(0x3EA99F)),

    TIME_SERIES_GROUP_COMPLETED_UNRELIABLE(new Color(0x800517)),

    TIME_SERIES_GROUP_CORRECTED_DOUBTFUL(new Color(0xFA9B3C)),

    TIME_SERIES_GROUP_CORRECTED_RELIABLE(new Color(0x00FF00)),

    TIME_SERIES_GROUP_CORRECTED_UNRELIABLE(new Color(0xF75431)),

    TIME_SERIES_GROUP_FLAG_COMPARISON(new Color(0x152DC6)),

    TIME_SERIES_GROUP_GENERAL(new Color(0x736F6E)),

    TIME_SERIES_GROUP_HARD_MAX(new Color(0xE57DED)),

    TIME_SERIES_GROUP_HARD_MIN(new Color(0x4E387E)),

    TIME_SERIES_GROUP_MISSING(new Color(0x8E35EF)),

    TIME_SERIES_GROUP_ORIGINAL_DOUBTFUL(new Color(0xF87A17)),

    TIME_SERIES_GROUP_ORIGINAL_RELIABLE(new Color(0x41A317)),

    TIME_SERIES_GROUP_ORIGINAL_UNRELIABLE(new Color(0xFF0000)),

    TIME_SERIES_GROUP_RATE_OF_CHANGE(new Color(0x3EA99F)),

    TIME_SERIES_GROUP_SAME_READING(new Color(0xE57DED)),

    TIME_SERIES_GROUP_SERIES_COMPARISON(new Color(0x736AFF)),

    TIME_SERIES_GROUP_SOFT_MAX(new Color(0x8467D7)),

    TIME_SERIES_GROUP_SOFT_MIN(new Color(0x8E35EF)),

    TIME_SERIES_GROUP_SPATIAL_HOMOGENEITY(new Color(0x4863A0)),

    TIME_SERIES_GROUP_TEMPORARY_SHIFT(new Color(0x82CAFA)),

    TIME_SERIES_GROUP_OSCILLATION(new Color(0x12CCCC)),

    TIME_SERIES_HYDROGRAPH(new Color(0x0000FF)),

    TIME_SERIES_HYDROGRAPH_MODIFIED(new Color(0xFF0000)),

    TIME_SERIES_LISTER_CONSTANT_BACKGROUND(new Color(0xECD872)),

    TIME_SERIES_LISTER_WARNING_FOREGROUND(new Color(0xFF0000)),

    TIME_SERIES_SELECTED_BACKGROUND(new Color(0xEDEBCB)),

    TITLE(new Color(0x3B3B3B), "TitledBorder.titleColor"),

    TITLE_BORDER_DISABLED(new Color(0x808080)),

    /**
     * This key also appears in DUMMY's list; the same holds for TOOL_SCROLL_BAR_UI_BACK_START
     * below.
     */
    TOOL_SCROLL_BAR_UI_BACK_END(new Color(0xFFF4CC), "Color.TOOL_SCROLL_BAR_UI_BCK_END"),

    TOOL_SCROLL_BAR_UI_BACK_START(new Color(0xFFD497), "Color.TOOL_SCROLL_BAR_UI_BCK_START"),

    TOOL_TIP_BACKGROUND(new Color(0xFFFFCC), "ToolTip.background"),

    TRACK(new Color(0xF0F0F0), "ScrollBar.track"),

    TRACK_FOREGROUND(new Color(0xC8C8C8), "ScrollBar.trackForeground"),

    TRACK_HIGHLIGHT(new Color(0x000000), "ScrollBar.trackHighlight"),

    TRACK_HIGHLIGHT_FOREGROUND(new Color(0x404040), "ScrollBar.trackHighlightForeground"),

    /**
     * The one-argument Color(int) ignores bits 24 to 31, so the leading FF is dropped and the
     * colour is opaque, with the lower 24 bits as RGB. The same rule applies to the other
     * eight-digit literals in this VALUE_* group that pass no alpha flag.
     */
    VALUE_ABOVE_DETECTION_RANGE_BACKGROUND(new Color(0xFF2C710B)),

    VALUE_AUTOMATICALLY_COMPLETED_BACKGROUND(new Color(0xFF00FF)),

    VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND(new Color(0xFF00FF)),

    VALUE_AUTOMATICALLY_CORRECTED_BACKGROUND(new Color(0xFF3333FF)),

    VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND(new Color(0xFF3333FF)),

    VALUE_BELOW_DETECTION_RANGE_BACKGROUND(new Color(0x00FF00)),

    VALUE_DOUBTFUL_BACKGROUND(new Color(0xFFC800)),

    VALUE_DRIED_BACKGROUND(new Color(0xFF00FF)),

    VALUE_HAS_COMMENT_MARKER_BACKGROUND(new Color(0xFF0000)),

    VALUE_ICE_BACKGROUND(new Color(0x0000FF)),

    VALUE_INUNDATED_BACKGROUND(new Color(0xFF0000)),

    VALUE_MANUAL_COMPLETED_BACKGROUND(new Color(0xFF800080)),

    VALUE_MANUAL_COMPLETED_FOREGROUND(new Color(0xFF800080)),

    VALUE_MANUAL_CORRECTED_BACKGROUND(new Color(0xFF0000A0)),

    VALUE_MANUAL_CORRECTED_FOREGROUND(new Color(0xFF9D004C)),

    VALUE_MISSING_BACKGROUND(new Color(0xFFFFFF)),

    VALUE_MODIFIED_BACKGROUND(new Color(0xFF0000)),

    /**
     * 0x3EA99F also appears on VALUE_UNMODIFIED_BACKGROUND, TIME_SERIES_GROUP_COMPLETED_RELIABLE
     * and TIME_SERIES_GROUP_RATE_OF_CHANGE. Each constant built its own Color, so recolouring one
     * through setColor does not touch the others.
     */
    VALUE_NORMAL_BACKGROUND(new Color(0x3EA99F)),

    VALUE_PERSISTENT_UNRELIABLE_BACKGROUND(new Color(0xE18B6B)),

    VALUE_SOURCE_CYCLIC_FOREGROUND(new Color(0x808080)),

    VALUE_UNMODIFIED_BACKGROUND(new Color(0x3EA99F)),

    VALUE_UNRELIABLE_BACKGROUND(new Color(0xFFFF00)),

    WATER_COACH_BORDER(new Color(0xFFFF00)),

    WINDOW(new Color(0xFFFFFF), "window"),

    /**
     * The keys of the WINDOW_BUTTON_* and WINDOW_TITLE_BAR_* constants repeat those listed under
     * DUMMY. The one exception is WINDOW_TITLE_BAR_ID_BACKGROUND_GRADIENT_TOP's key, which DUMMY
     * does not list.
     */
    WINDOW_BUTTON_BACKGROUND_ACTIVE_END(new Color(0xFFF4CC), "Color.RAB_BACKGROUND_ACTIVE_END"),

    WINDOW_BUTTON_BACKGROUND_ACTIVE_START(new Color(0xFFD497), "Color.RAB_BACKGROUND_ACTIVE_START"),

    WINDOW_BUTTON_BACKGROUND_INACTIVE(new Color(0xF7F3EF), "Color.RAB_BACKGROUND_INACTIVE"),

    WINDOW_BUTTON_FOREGROUND(new Color(0x000000), "Color.RAB_FOREGROUND"),

    WINDOW_BUTTON_FOREGROUND_UNAVAILABLE(new Color(0x808080), "Color.RAB_FOREGROUND_UNAVAILABLE"),

    WINDOW_BUTTON_MOUSE_IN_BORDER(new Color(0x000000), "Color.RAB_MOUSE_IN_BORDER"),

    WINDOW_BUTTON_MOUSE_OUT_BORDER(new Color(0x808080), "Color.RAB_MOUSE_OUT_BORDER"),

    WINDOW_TITLE_BAR_BACKGROUND_ACTIVE_END(new Color(0x607BB7), "Color.TWTB_BACKGROUND_ACTIVE_END"),

    WINDOW_TITLE_BAR_BACKGROUND_ACTIVE_START(new Color(0x91B5FF), "Color.TWTB_BACKGROUND_ACTIVE_START"),

    WINDOW_TITLE_BAR_BACKGROUND_INACTIVE_END(new Color(0xA7A49D), "Color.TWTB_BACKGROUND_INACTIVE_END"),

    WINDOW_TITLE_BAR_BACKGROUND_INACTIVE_START(new Color(0xC1BDB6), "Color.TWTB_BACKGROUND_INACTIVE_START"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_ACTIVE(new Color(0xB7C8E8), "Color.TWTB_ID_BACKGROUND_ACTIVE"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_ANIMATING(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_ANIMATING"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_FLASHING_ONE(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_FLASHING_1"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_FLASHING_ZERO(new Color(0xB7C8E8), "Color.TWTB_ID_BACKGROUND_FLASHING_0"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_GRADIENT_TOP(new Color(0xFFFFFF), "Color.TWTB_ID_BACKGROUND_GRADIENT_TOP"),

    WINDOW_TITLE_BAR_ID_BACKGROUND_INACTIVE(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_INACTIVE"),

    WINDOW_TITLE_BAR_ID_FOREGROUND_ACTIVE(new Color(0x000000), "Color.TWTB_ID_FOREGROUND_ACTIVE"),

    WINDOW_TITLE_BAR_ID_FOREGROUND_INACTIVE(new Color(0x808080), "Color.TWTB_ID_FOREGROUND_INACTIVE"),

    WINDOW_TITLE_BAR_TAB_FOREGROUND_SELECTED(new Color(0xFFFFFF), "Color.TWTB_TAB_FOREGROUND_SELECTED"),

    WINDOW_TITLE_BAR_TAB_FOREGROUND_UNSELECTED(new Color(0xD4D4D4), "Color.TWTB_TAB_FOREGROUND_UNSELECTED"),

    ZOOM_SELECTION_BACKGROUND(new Color(0x808080)),

    /**
     * This semicolon closes the constant list, which Java requires before the fields and methods
     * that follow. The trailing comma before it is allowed, so a constant can be appended without
     * editing the previous line.
     */
    ;

    /**
     * Maps each constant's toString() to the constant. The enum does not override toString, so the
     * keys are the declared names, e.g. "TABLE_CELL_FOREGROUND". Enum constants are constructed
     * before this field is assigned, so the constructor cannot register into it; the static block
     * below runs after this initialiser and fills it. HashMap has no defined iteration order, so
     * clearColorScheme visits constants in an unspecified order.
     */
    private static final Map<String, PredefinedColor> MAP = new HashMap<String, PredefinedColor>();

    static {
        // getEnumConstants returns the constants in declaration order, the same as values(). Each
        // one is registered through CollectionUtils.extend under its name.
        for (final PredefinedColor color : PredefinedColor.class.getEnumConstants()) {
            CollectionUtils.extend(MAP, color.toString(), color);
        }
    }

    /**
     * Lookup uses the exact, case-sensitive constant name through String.equals.
     * "general_background", or any name that matches no constant, returns null. A hit returns the
     * single shared constant, so calling setColor on the result changes the colour for every user
     * of it.
     */
    public static PredefinedColor getPredefinedColor(final String name) {
        return MAP.get(name);
    }

    /**
     * Replaces only the current colour; defaultColor keeps its constructed value. hasDefaultColor
     * then turns false unless the new colour equals the default by value, and clearColorScheme
     * later restores it. Each enum constant exists once per class loader, so the change is seen by
     * every caller of getColor.
     */
    public void setColor(final Color color_) {
        color = color_;
    }

    /**
     * Enum constructors are implicitly private. This one runs once per constant during class
     * initialisation, before MAP is assigned. The varargs array is stored without copying, so the
     * constant holds the very array built for its declaration.
     */
    private PredefinedColor(final Color color, final String... colorKeys) {
        // A constant declared with a colour alone arrives here with a zero-length array. It is
        // replaced by the result of Clasz.strings.emptyArray(), and getColorKeys hands out that
        // result for keyless constants.
        if (colorKeys.length == 0) {
            this.colorKeys = Clasz.strings.emptyArray();
        } else {
            this.colorKeys = colorKeys;
        }
        // Both fields start from the same Color reference, so hasDefaultColor is true until
        // setColor is called with a colour of a different value.
        this.color = color;
        this.defaultColor = color;
    }

    /**
     * true selects the current colour and false the default. For example, after
     * BORDER.setColor(Color.RED), getColor(true) is red and getColor(false) is still the 0xC0C0C0
     * it was declared with.
     */
    public Color getColor(final boolean current) {
        return current ? color : defaultColor;
    }

    /**
     * Same result as getColor(true): the current colour, which may differ from the declared one
     * after setColor.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Never changes after construction; clearColorScheme copies this value back into the current
     * colour.
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Compares by value, because Color.equals checks the packed ARGB int. CONTROL.setColor(new
     * Color(0xF0F0F0)) keeps this true even though the object is new, while new Color(0xF0F0F1)
     * makes it false.
     */
    public boolean hasDefaultColor() {
        return defaultColor.equals(color);
    }

    /**
     * Returns the internal array itself, not a copy, so writing into it changes this constant's
     * keys for every later caller. Keyless constants return the array chosen in the constructor.
     */
    public String[] getColorKeys() {
        return colorKeys;
    }

    /**
     * Undoes every setColor made on the constants held in MAP by copying each default back into
     * the current colour. Calling it twice, or when no scheme was applied, changes nothing
     * further.
     */
    public static void clearColorScheme() {
        for (final PredefinedColor color : MAP.values()) {
            // This assigns the same reference, so afterwards getColor() == getDefaultColor() holds
            // by identity, not just by equality.
            color.color = color.defaultColor;
        }

    }

    /**
     * Keys stored for this constant, set once in the constructor: either the declared strings or
     * the empty array supplied through Clasz.
     */
    private final String[] colorKeys;
    /**
     * Current colour, the only mutable state of a constant. It is written only by the constructor,
     * setColor and clearColorScheme.
     */
    private Color color;
    /**
     * Colour given at declaration, or read from UIManager for the four table constants. It is the
     * reference that clearColorScheme restores and that hasDefaultColor compares against.
     */
    private final Color defaultColor;

}
