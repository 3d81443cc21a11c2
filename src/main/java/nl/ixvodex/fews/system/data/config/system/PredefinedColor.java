/*
 * Holds a fixed set of named colors, each with a built-in default, a current value that can be
 * replaced, and a list of string keys. Each constant is built once at class load with its current
 * value equal to its default. setColor then replaces the current value of one constant, and
 * clearColorScheme puts every current value back to its default. Lookup by declared name goes
 * through a static map filled from values() after all constants exist. Enum constants are single
 * shared objects, so a setColor is seen by every caller in the process until it is replaced or
 * cleared. The keys are stored and handed out by getColorKeys, but nothing in this type reads them
 * itself.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;

/**
 * Provides easy access to the various known configurable colors, so when colors are selected,
 * we don't always create new instances. Additionally provides a mechanism to relate an Enum color to several
 * UIManager color entries, so a Color change can touch all mappings.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public enum PredefinedColor {
	// Each constant passes its default Color first, then zero or more keys. new Color(int) reads
	// the value as 0xRRGGBB and makes the color fully opaque, so new Color(0) is opaque with all
	// channels at zero. new Color(int, true) instead reads the top byte as alpha, so new Color(0,
	// true) is fully transparent, and entries such as MAP_LABEL_BACKGROUND and POLYGON_SELECTED
	// take their alpha from their leading byte. The three-int form used by ICON_LINE gives red,
	// green and blue separately, each from 0 to 255. Keys are kept exactly as listed, in order,
	// with no deduplication. The same key string can also appear under more than one constant.
	ALERT_YELLOW(new Color(0xFFDC23), "nimbusAlertYellow"),
	ALTERNATE_ROW(new Color(0xF2F2F2), "Table.alternateRowColor"),
	BASE(new Color(0x33628C), "nimbusBase"),
	BLANK_ICON(new Color(0, true)),
	BLUE_GRAY(new Color(0xA9B0BE), "nimbusBlueGrey"),
	BORDER(new Color(0x646464), "windowBorder",
			"nimbusBorder",
			"labelBorder",
			"panelBorder"
	),
	BORDER_ACTIVE(new Color(0xB4B4B4), "InternalFrame.activeBorderColor",
			"activeCaptionBorder",
			"InternalFrame.borderColor"
	), // ActiveCaptionBorder may be incorrect
	BORDER_BUTTON(new Color(0x083F6B), "buttonBorderColor"),
	BORDER_DRAGGING(new Color(0x646464), "dragBorderColor"),         // DragBorder
	BORDER_HIGHLIGHT(new Color(0xFFFFFF), "InternalFrame.borderHighlight",
			"highlightBorderColor"),
	BORDER_INACTIVE(new Color(0xF4F7FC), "inactiveCaptionBorder", "InternalFrame.inactiveBorderColor"),
	CARET(new Color(0)),
	CELL_CHECKBOX_BACKGROUND(new Color(0xFFFFFF)),
	CHART_BACKGROUND(new Color(0xFFFFFF)),
	CHART_PANEL_VALUE_MARKER(new Color(0)),
	CLASS_BREAK_DEFAULT_GRAD1(new Color(0x0000FF)),
	CLASS_BREAK_DEFAULT_GRAD2(new Color(0xFF0000)),
	COLOR_CHOOSER(new Color(0xFFFFFF), "ColorChooser.swatchesDefaultRecentColor"),
	CONTROL(new Color(0xD6D9DF), "control"), // SystemColor.control may be incorrect
	CORRELATION_ITEM(new Color(0xA0A0A0)),
	CORRELATION_ITEM_LABEL(new Color(0xFEFFDB)),
	DEFAULT_ARROW(new Color(0)),
	DEFAULT_LINE(new Color(0)),
	DEFAULT_MAP_BACKGROUND(new Color(0xFFFFFF)),
	DESKTOP(new Color(0x3D6079), "desktop"),  // SystemColor.desktop may be incorrect
	DESKTOP_BACKGROUND(new Color(0), "Desktop.background"),
	DOUBLE_MASS_CURVE_VALUE_MARKER(new Color(0x404040)),
	DROP_LINE(new Color(0x73A4D1),
			"Table.dropLineColor",
			"Tree.dropLineColor",
			"List.dropLineColor",
			"List.dropLineColor",
			"Table.dropLineColor",
			"Tree.dropLineColor"),
	DUMMY(new Color(0), "Color.RAB_BACKGROUND_ACTIVE_END",
			"Color.RAB_BACKGROUND_ACTIVE_START",
			"Color.RAB_BACKGROUND_INACTIVE",
			"Color.RAB_FOREGROUND",
			"Color.RAB_FOREGROUND_UNAVAILABLE",
			"Color.RAB_MOUSE_IN_BORDER",
			"Color.RAB_MOUSE_OUT_BORDER",
			"Color.TOOL_SCROLL_BAR_UI_BCK_END",
			"Color.TOOL_SCROLL_BAR_UI_BCK_START",
			"Color.TWTB_BACKGROUND_ACTIVE_END",
			"Color.TWTB_BACKGROUND_ACTIVE_START",
			"Color.TWTB_BACKGROUND_INACTIVE_END",
			"Color.TWTB_BACKGROUND_INACTIVE_START",
			"Color.TWTB_ID_BACKGROUND_ACTIVE",
			"Color.TWTB_ID_BACKGROUND_ANIMATING",
			"Color.TWTB_ID_BACKGROUND_FLASHING_0",
			"Color.TWTB_ID_BACKGROUND_FLASHING_1",
			"Color.TWTB_ID_BACKGROUND_INACTIVE",
			"Color.TWTB_ID_FOREGROUND_ACTIVE",
			"Color.TWTB_ID_FOREGROUND_INACTIVE",
			"Color.TWTB_TAB_FOREGROUND_SELECTED",
			"Color.TWTB_TAB_FOREGROUND_UNSELECTED"
	),
	ERROR_MESSAGE_FOREGROUND(new Color(0xFF0000)),
	ETCHED_BORDER_HIGHLIGHT(new Color(0xFFFFFF), "EtchedBorder.highlight"),  // EtchedBorder.highlight
	ETCHED_BORDER_SHADOW(new Color(0x868686), "EtchedBorder.shadow"),   // EtchedBorder.shadow
	ETCHED_SELECTION_BORDER_HIGHLIGHT(new Color(0)),
	ETCHED_SELECTION_BORDER_SHADOW(new Color(0x868686)),
	FLAG_BAR_BACKGROUND(new Color(0xC0C0C0)),
	FLOATING_FOREGROUND(new Color(0x404040), "ToolBar.floatingForeground"),// ToolBarDockingForeground
	FLOW_DOMAIN_MARKER(new Color(0xFFFFAF)),

	FORECAST_LIST_BOX_TITLE(new Color(0)),
	GENERAL_BACKGROUND(new Color(0xF0F0F0), "Label.background", "List.background", "ScrollPane.background", "List.background", "ArrowButton.background", "Button.background", "CheckBox.background", "CheckBox.interiorBackground", "CheckBoxMenuItem.background", "ColorChooser.background", "ComboBox.background", "ComboBox.buttonBackground", "ComboBox:\"ComboBox.listRenderer\".background", "DesktopIcon.background", "DesktopPane.background", "EditorPane.background", "FileChooser.background", "FileChooser.listViewBackground", "InternalFrame.background", "InternalFrame.minimizeIconBackground", "InternalFrameTitlePane.background", "Menu.background", "MenuBar.background", "MenuItem.background", "OptionPane.background", "Panel.background", "PopupMenu.background", "PopupMenuSeparator.background", "ProgressBar.background", "RadioButton.background", "RadioButton.interiorBackground", "RadioButtonMenuItem.background", "RootPane.background", "ScrollBar.background", "ScrollBarThumb.background", "ScrollBarTrack.background", "Separator.background", "Slider.background", "SliderThumb.background", "SliderTrack.background", "Spinner.background", "SplitPane.background", "TabbedPane.background", "TabbedPane.background", "Table.background", "Table.focusCellBackground", "Table:\"Table.cellRenderer\".background", "TableHeader.background", "TableHeader.focusCellBackground", "ToggleButton.background", "ToolBar.background", "ToolBar.dockingBackground", "ToolBar.floatingBackground", "Viewport.background", "\"Table.editor\".background", "\"Tree.cellEditor\".background", "background", "nimbusLightBackground"),
	GENERAL_BACKGROUND_ACTIVE(new Color(0x99B4D1), "InternalFrame.activeTitleBackground", "activeCaption"),
	GENERAL_BACKGROUND_DISABLED(new Color(0xF0F0F0), "EditorPane.disabledBackground", "ComboBox.disabledBackground", "PasswordField.disabledBackground", "FormattedTextField.disabledBackground", "TextField.disabledBackground", "TextArea.disabledBackground", "TextPane.disabledBackground"),
	GENERAL_BACKGROUND_INACTIVE(new Color(0xFFFFFF), "inactiveCaption", "TextArea.inactiveBackground", "EditorPane.inactiveBackground", "TextPane.inactiveBackground", "PasswordField.inactiveBackground", "FormattedTextField.inactiveBackground", "TextField.inactiveBackground", "InternalFrame.inactiveTitleBackground"),
	GENERAL_BACKGROUND_SELECTED(new Color(0x39698A), "ComboBox:\"ComboBox.renderer\"[Selected].background", "ComboBox:\"ComboBox.listRenderer\"[Selected].background", "Table[Enabled+Selected].textBackground", "List[Selected].textBackground", "nimbusSelection", "nimbusSelectionBackground", "Table[Disabled+Selected].textBackground", "List[Disabled+Selected].textBackground", "List:\"List.cellRenderer\"[Disabled].background"),
	GENERAL_DISABLED(new Color(0xD6D9DF), "TextPane.disabled", "TextArea.disabled", "FormattedTextField.disabled", "TextField.disabled", "MenuBar.disabled", "SplitPane.disabled", "Spinner.disabled", "EditorPane.disabled", "DesktopPane.disabled", "ScrollBarThumb.disabled", "PopupMenu.disabled", "ColorChooser.disabled", "OptionPane.disabled", "Menu.disabled", "ScrollBar.disabled", "DesktopIcon.disabled", "RadioButtonMenuItem.disabled", "SliderTrack.disabled", "TableHeader.disabled", "TabbedPane.disabled", "RootPane.disabled", "ArrowButton.disabled", "PasswordField.disabled", "ComboBox.disabled", "Table.disabled", "ToolBar.disabled", "Separator.disabled", "RadioButton.disabled", "CheckBoxMenuItem.disabled", "Slider.disabled", "Viewport.disabled", "List.disabled", "ToolTip.disabled", "InternalFrameTitlePane.disabled", "ScrollBarTrack.disabled", "InternalFrame.disabled", "Label.disabled", "MenuItem.disabled", "PopupMenuSeparator.disabled", "ScrollPane.disabled", "FileChooser.disabled", "ToggleButton.disabled", "SliderThumb.disabled", "Panel.disabled", "ProgressBar.disabled", "Button.disabled", "Tree.disabled", "CheckBox.disabled"),
	GENERAL_DRAGGING(new Color(0x404040), "SplitPaneDivider.draggingColor"),   // SplitPaneDivider.draggingColor
	GENERAL_FOCUS(new Color(0), "ToggleButton.focus", "RadioButton.focus", "CheckBox.focus", "Button.focus", "menuPressedItemF", "menuPressedItemB", "TabbedPane.focus", "nimbusFocus", "Slider.focus"),
	GENERAL_FOREGROUND(new Color(0x000000), "Slider.foreground", "SliderTrack.foreground", "ScrollBarTrack.foreground", "ScrollBar.foreground", "ScrollBarThumb.foreground", "SliderThumb.foreground", "Spinner.foreground", "ScrollBar.foreground", "Slider.foreground", "Spinner.foreground", "InternalFrameTitlePane.foreground", "InternalFrame.activeTitleForeground", "InternalFrame.foreground", "OptionPane.foreground", "DesktopIcon.foreground", "Viewport.foreground", "ColorChooser.foreground", "SplitPane.foreground", "ToolBar.foreground", "TextArea.foreground", "FileChooser.foreground", "Tree.foreground", "TextPane.foreground", "TableHeader.foreground", "ScrollPane.foreground", "MenuBar.foreground", "TabbedPane.foreground", "RadioButton.foreground", "Button.foreground", "PopupMenu.foreground", "Table.foreground", "List.foreground", "DesktopPane.foreground", "EditorPane.foreground", "Label.foreground", "ArrowButton.foreground", "ToolTip.foreground", "Panel.foreground", "CheckBox.foreground", "ComboBox.foreground", "FormattedTextField.foreground", "RootPane.foreground", "PasswordField.foreground", "TextField.foreground", "ToggleButton.foreground", "ComboBox.foreground", "PasswordField.caretForeground", "ToggleButton.foreground", "FormattedTextField.foreground", "Table.foreground", "ScrollPane.foreground", "TableHeader.foreground", "ToolBar.foreground", "MenuItem.foreground", "EditorPane.caretForeground", "TextField.caretForeground", "RadioButtonMenuItem.acceleratorForeground", "CheckBoxMenuItem.acceleratorForeground", "RadioButtonMenuItem.foreground", "Menu.foreground", "CheckBox.foreground", "TextArea.foreground", "OptionPane.messageForeground", "Table.focusCellForeground", "Menu.acceleratorForeground", "ColorChooser.foreground", "FormattedTextField.caretForeground", "TextPane.caretForeground", "CheckBoxMenuItem.foreground", "List.foreground", "Label.foreground", "RadioButton.foreground", "TextPane.foreground", "EditorPane.foreground", "OptionPane.foreground", "Tree.foreground", "TabbedPane.foreground", "Viewport.foreground", "TextField.foreground", "PopupMenu.foreground", "ToolTip.foreground", "MenuBar.foreground", "TextArea.caretForeground", "PasswordField.foreground", "Panel.foreground", "MenuItem.acceleratorForeground", "Button.foreground", "CheckBoxMenuItem.foreground", "Menu.foreground", "RadioButtonMenuItem.foreground", "MenuItem.foreground", "CheckBoxMenuItem.acceleratorSelectionForeground", "Menu.acceleratorSelectionForeground", "MenuItem.acceleratorSelectionForeground", "RadioButtonMenuItem.acceleratorSelectionForeground", "PopupMenuSeparator.foreground", "Separator.foreground", "ProgressBar.foreground"),
	GENERAL_FOREGROUND_DISABLED(new Color(0x6D6D6D), "MenuItem.disabledForeground", "RadioButtonMenuItem.disabledForeground", "ComboBox.disabledForeground", "Label.disabledForeground"),
	GENERAL_FOREGROUND_DOCKING(new Color(0xFF0000), "ToolBar.dockingForeground"), // ToolBarFloatingForeground
	GENERAL_FOREGROUND_INACTIVE(new Color(0x6D6D6D), "TextArea.inactiveForeground", "EditorPane.inactiveForeground", "TextPane.inactiveForeground", "PasswordField.inactiveForeground", "Button.disabledForeground", "FormattedTextField.inactiveForeground", "TextField.inactiveForeground", "InternalFrame.inactiveTitleForeground"),
	GENERAL_HIGHLIGHT(new Color(0xFFFFFF), "controlLtHighlight", "controlLHighlight", "controlHighlight", "TabbedPane.highlight", "Table.highlight", "TextField.highlight", "ToolBar.highlight", "Button.highlight", "ToggleButton.highlight", "ScrollBar.thumbHighlight", "SplitPane.highlight", "Slider.highlight", "ProgressBar.highlight", "ComboBox.buttonHighlight", "MenuBar.highlight", "CheckBox.highlight", "Separator.highlight", "TabbedPane.highlight", "RadioButton.highlight", "textHighlightText", "InternalFrame.resizeIconHighlight"),
	GENERAL_LIGHT(new Color(0xE3E3E3), "Button.light", "RadioButton.light", "ToolBar.light", "TabbedPane.light", "ToggleButton.light", "InternalFrame.borderLight", "TextField.light", "Table.light", "CheckBox.light", "Table.sortIconLight"),
	GENERAL_SHADOW(new Color(0xA0A0A0), "controlShadow", "MenuBar.shadow", "ComboBox.buttonShadow", "ToolBar.shadow", "InternalFrame.resizeIconShadow", "Button.shadow", "RadioButton.shadow", "ToggleButton.shadow", "ProgressBar.shadow", "TabbedPane.shadow", "SplitPane.shadow", "TextField.shadow", "CheckBox.shadow", "InternalFrame.borderShadow", "Separator.shadow", "Slider.shadow", "Table.shadow", "ScrollBar.thumbShadow", "TabbedPane.shadow"),
	GENERAL_SHADOW_DARK(new Color(0x696969), "TabbedPane.darkShadow", "controlDkShadow", "Table.darkShadow", "ToolBar.darkShadow", "ToggleButton.darkShadow", "Button.darkShadow", "ScrollBar.thumbDarkShadow", "RadioButton.darkShadow", "TabbedPane.darkShadow", "ComboBox.buttonDarkShadow", "CheckBox.darkShadow", "TextField.darkShadow", "InternalFrame.borderDarkShadow", "SplitPane.darkShadow", "controlDkShadow"),
	GENERAL_SHADOW_DISABLED(new Color(0xFFFFFF), "Label.disabledShadow", "Button.disabledShadow"),
	GREEN(new Color(0xB0B332), "nimbusGreen"),
	GRID_CONTOUR(new Color(0)),
	GRID_DISPLAY_COMPASS_ROSE_BORDER(new Color(0)),
	GRID_DISPLAY_COMPASS_ROSE_LEFT_HALF(new Color(0)),
	GRID_DISPLAY_COMPASS_ROSE_RIGHT_HALF(new Color(0xFFFFFF)),
	GRID_DISPLAY_COMPONENT_BORDER(new Color(0)),
	GRID_DISPLAY_DEFAULT_CIRCLE_BORDER(new Color(0)),
	GRID_DISPLAY_EMPTY_IMAGE(new Color(0xFFFFFF)),
	GRID_DISPLAY_SCALE_BAR_SEGMENT_EVEN(new Color(0)),
	GRID_DISPLAY_SCALE_BAR_SEGMENT_ODD(new Color(0xFFFFFF)),
	GRID_DISPLAY_SELECTION_FOREGROUND(new Color(0x00FF00)),
	GRID_DISPLAY_SELECTION_RECTANGLE(new Color(0x404040)),
	GRID_DISPLAY_SKETCH_POINT(new Color(0)),
	GRID_DISPLAY_XOR_ALTERNATION(new Color(0xC0C0C0)),
	GRID_EXCLUDED1(new Color(0x0000FF)),
	GRID_EXCLUDED2(new Color(0xFF0000)),
	GRID_EXCLUDED3(new Color(0x43B7BA)),
	GRID_LINES(new Color(0x808080), "Table.gridColor"),   // Table.gridLineColor, ReportSettingsDialog.Grid.fore
	HASH(new Color(0x808080), "Tree.hash"),
	ICON_LINE(new Color(3, 3, 3)),
	INFO(new Color(0xF2F2BD), "info"),
	INFO_BLUE(new Color(0x2F5CB4), "nimbusInfoBlue"),
	LABEL_BACKGROUND(new Color(0xFFFFFF)),
	LABEL_FOREGROUND(new Color(0x0000FF)),
	LOCATION_RESULTS_BORDER(new Color(0x404040)),
	LONGITUDINAL_VALUE_MARKER(new Color(0xF87A17)),
	LOOKUP_RULE_DEFAULT(new Color(0x00FFFF)),
	MAP_LABEL_BACKGROUND(new Color(0x78FFFFFF, true)),
	MAP_LABEL_CURRENT_TIME(new Color(0xFF0000)),
	MAP_SELECTION_HIGHLIGHT(new Color(0x404040)),
	MAP_SELECTION_HIGHLIGHT_ALTERNATE(new Color(0xC0C0C0)),
	MAP_TRACK_CURRENT_TIME(new Color(0xFFFF00)),
	MAP_TRACK_LINE(new Color(0xFF0000)),
	MENU(new Color(0xE3E3E3), "menu"),  // Can not find a source for MenuColor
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
	PCA_VALUE_MARKER(new Color(0xFF0000)),// PCA color: red
	PERCENTAGE_DOMAIN_MARKER(new Color(0x0000FF)),
	PLOT_ANNOTATION_FOREGROUND(new Color(0)),
	PLOT_AXIS_LABEL(new Color(0)),
	PLOT_BACKGROUND(new Color(0xFFFFFF)),
	PLOT_LABEL(new Color(0)),
	PLOT_LEGEND_LABEL(new Color(0)),
	PLOT_LEGEND_LABEL_SELECTED(new Color(0x0000FF)),
	PLOT_LONGITUDINAL_MAXIMUM(new Color(0xFF0000)),
	PLOT_LONGITUDINAL_MINIMUM(new Color(0x00FF00)),
	PLOT_LONGITUDINAL_RIVER_BED(new Color(0x980517)),
	PLOT_LONGITUDINAL_VALUE(new Color(0x0000FF)),
	PLOT_LONGITUDINAL_VALUE_MARKER(new Color(0xF87A17)),
	PLOT_SLIDE_BACKGROUND(new Color(0x404040)),
	PLOT_TICK_LABEL(new Color(0x0)),
	PLOT_TICK_MARK(new Color(0)),
	PLOT_UNIT_INSIDE(new Color(0xFFFFFF)),
	PLOT_UNIT_OUTSIDE(new Color(0)),
	PLOT_WHAT_IF_AXIS_LABEL(new Color(0xFFFFFF)),
	PLOT_WHAT_IF_TICK_LABEL(new Color(0xFFFFFF)),
	PLOT_WHAT_IF_TICK_MARK(new Color(0xFFFFFF)),
	POLYGON(new Color(0x00FFFF)),
	POLYGON_SELECTED(new Color(0x500000FF, true)),
	RAIN_DOMAIN_MARKER(new Color(0xFFFF00)),
	RED(new Color(0xA92E22), "nimbusRed"),
	// Special colors used for Latt Lon plot graph.
	SCALAR_PLOT_MARKER(new Color(0)),
	SCATTER_PLOT_SELECTION_BACKGROUND(new Color(0x0000FF)),
	// ScenarioEditor colors
	SCENARIO_EDITOR_DIALOG_BACKGROUND(new Color(0xFF0000)),
	SCENARIO_EDITOR_TITLE_BACKGROUND(new Color(0xC0C0C0)),
	SCROLLBAR(new Color(0xCDD0D5), "scrollbar"),  // SystemColor.scrollbar is incorrect, ScrollBar.background
	SELECTION_BACKGROUND(new Color(0x3399FF),
			"PasswordField.selectionBackground",
			"Tree.selectionBackground",
			"TextArea.selectionBackground",
			"Table.selectionBackground",
			"TextField.selectionBackground",
			"Menu.selectionBackground",
			"CheckBoxMenuItem.selectionBackground",
			"MenuItem.selectionBackground",
			"EditorPane.selectionBackground",
			"TextPane.selectionBackground",
			"RadioButtonMenuItem.selectionBackground",
			"ComboBox.selectionBackground",
			"List.selectionBackground",
			"FormattedTextField.selectionBackground",
			"ProgressBar.selectionBackground"),
	SELECTION_BORDER(new Color(0), "Tree.selectionBorderColor", "selectionBorderColor"),
	SELECTION_BORDER_BACKGROUND(new Color(0x808080)),
	SELECTION_FOREGROUND(new Color(0xFFFFFF),
			"Tree.selectionForeground",
			"CheckBoxMenuItem.selectionForeground",
			"TextPane.selectionForeground",
			"ComboBox.selectionForeground",
			"EditorPane.selectionForeground",
			"MenuItem.selectionForeground",
			"TextArea.selectionForeground",
			"RadioButtonMenuItem.selectionForeground",
			"Menu.selectionForeground",
			"Tree.selectionForeground",
			"PasswordField.selectionForeground",
			"FormattedTextField.selectionForeground",
			"Table.selectionForeground",
			"List.selectionForeground",
			"TextField.selectionForeground",
			"ProgressBar.selectionForeground"
	),
	SEPARATOR_FOREGROUND(new Color(0xA0A0A0), "Separator.foreground"),  // Separator.foreground in JTattoo
	SHAPE_DEFAULT_BACKGROUND(new Color(0, true)),
	SHAPE_FILL_COLOR(new Color(0xFF0000)),
	SHAPE_ICON_FILL(new Color(0xFFFFFF)),
	SHAPE_ICON_LINE(new Color(0xFFFFFF)),
	SLIDER_PANEL_BACKGROUND_CHANGED(new Color(0xFFFF00)),
	SORT_ICON(new Color(0xA0A0A0), "Table.sortIconColor"),
	STATISTICS_XY_EDITABLE(new Color(0x00FFFF)),
	STATISTICS_XY_NON_EDITABLE(new Color(0xE6E6E6)),
	STATUS_BAR_CAPACITY(new Color(0xADDFFF)),
	STATUS_BAR_CAPACITY_WARNING(new Color(0xFF0000)),
	STATUS_BAR_CONNECTING(new Color(0xF79F81)),
	STATUS_BAR_FAILOVER(new Color(0xFFC800)),
	STATUS_BAR_DOWN(new Color(0xFFC800)),
	STATUS_BAR_FOREGROUND(new Color(0)),
	STATUS_BAR_INDEXING_BACKGROUND(new Color(0xFF00FF)),
	STATUS_BAR_LABEL_HOVER_COLOR(new Color(0x0000FF)),
	STATUS_BAR_LOGGED_OFF(new Color(0xFF0000)),
	STATUS_BAR_LOGGED_ON(new Color(0xD0F5A9)),
	STATUS_BAR_OK_FOREGROUND(new Color(0x0000FF)),
	STATUS_BAR_PROGRESS(new Color(0xADDFFF)),
	STATUS_BAR_PROGRESS_OC(new Color(0xFF0000)),
	STATUS_BAR_ROLLING_BARREL(new Color(0xF75431)),
	STATUS_BAR_SYNCHRONISING(new Color(0xF5A9F2)),
	STATUS_BAR_TIME_PAUSED_BACKGROUND(new Color(0xF79F81)),
	TABLE_BACKGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_BACKGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_BOX_WHISKER_CATEGORY_BACKGROUND(new Color(0x00FFFF)),
	TABLE_CELL_BOX_WHISKER_VALUES_BACKGROUND(new Color(0x0000FF)),
	TABLE_CELL_CALIBRATION_BACKGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_CALIBRATION_BACKGROUND_CHANGED(new Color(0xFFFFA4)),
	TABLE_CELL_CALIBRATION_FOREGROUND(new Color(0x0)),
	TABLE_CELL_CALIBRATION_FOREGROUND_SELECTED(new Color(0x0000FF)),
	TABLE_CELL_CHANGED_AND_COMMITTED(new Color(0xDEEBDC)),
	TABLE_CELL_CHANGED_AND_UNCOMMITTED(new Color(0xE77471)),
	TABLE_CELL_CHANGED_BACKGROUND(new Color(0xFFFFD8)),
	TABLE_CELL_CHANGED_FOREGROUND(new Color(0x0000FF)),
	TABLE_CELL_COLOR_PENDING_BACKGROUND(new Color(0xC0C0C0)),
	TABLE_CELL_COLOR_UNKNOWN_BACKGROUND(new Color(0xFF00FF)),
	TABLE_CELL_COLUMN_HEADER_BACKGROUND(new Color(0xC0C0C0)),
	TABLE_CELL_COLUMN_HEADER_FOREGROUND(new Color(0)),
	TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_CONFIG_ACTIVE_BACKGROUND(new Color(0xFFFF00)),
	TABLE_CELL_CONFIG_ACTIVE_FOREGROUND(new Color(0)),
	TABLE_CELL_CONFIG_INACTIVE_BACKGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_CONFIG_INACTIVE_FOREGROUND(new Color(0)),
	TABLE_CELL_DASHED_BORDER(new Color(0x0000FF)),
	TABLE_CELL_DATE_BACKGROUND(new Color(0x00FFFF)),
	TABLE_CELL_DATE_BEFORE_TZERO_BACKGROUND(new Color(0x00C8FF)),
	TABLE_CELL_DATE_MIDNIGHT_BACKGROUND(new Color(0x00FF00)),
	TABLE_CELL_DATE_TEXT(new Color(0)),
	TABLE_CELL_DATE_TEXT_INVALID_DATE(new Color(0xFF0000)),
	TABLE_CELL_DISABLED_BACKGROUND(new Color(0x808080)),
	TABLE_CELL_EDITABLE_BACKGROUND(new Color(0xFFFFFF)),
	TABLE_CELL_EDITABLE_MISSING_BACKGROUND(new Color(0xFEE8C6)),
	TABLE_CELL_FILES_FAILED_BACKGROUND(new Color(0xFF0000)),
	TABLE_CELL_FORECAST_EXPIRED_FOREGROUND(new Color(0xFF0000)),
	TABLE_CELL_FOREGROUND(new Color(0)),
	TABLE_CELL_HEADER_BACKGROUND(new Color(0xECE5C6)),
	TABLE_CELL_LINE_BORDER(new Color(0xFFFFFF)),
	TABLE_CELL_NEVER_IMPORTED_BACKGROUND(new Color(0xFF0000)),
	TABLE_CELL_NOT_EDITABLE_BACKGROUND(new Color(0xE6E6E6)),
	TABLE_CELL_RUNNING_BACKGROUND(new Color(0x00FF00)),
	TABLE_CELL_RUN_INFO_ROW_SELECTED_BACKGROUND(new Color(0xFFFFD8)),
	TABLE_CELL_SAVED_FOREGROUND(new Color(0xFF00FF)),
	TABLE_CELL_SELECTED_BACKGROUND(new Color(0xC0C0C0)),
	TABLE_CELL_SELECTED_FOREGROUND(new Color(0)),
	TABLE_CELL_SELECTION_BORDER(new Color(0x0000FF)),
	TABLE_CELL_TIME_SERIES_BORDER(new Color(0)),
	TABLE_ROW_TAB_BACKGROUND(new Color(0xFFFFFF)),
	TEXT(new Color(0), "text", "controlText", "infoText", "menuText", "textText", "activeCaptionText", "windowText"),
	TEXT_BACKGROUND(new Color(0xFFFFFF), "FormattedTextField.background", "Tree.background", "Tree:TreeCell[Enabled+Focused].background", "Tree:TreeCell[Enabled].background", "textBackground", "Tree.textBackground", "Tree.textBackground", "TextField.background", "TextPane.background", "EditorPane.background", "TextArea.background", "PasswordField.background"),
	TEXT_BORDER(new Color(0)),
	TEXT_DISABLED(new Color(0x8E8F91),
			"textInactiveText",
			"TextField.disabledText",
			"TextPane.disabledText",
			"TextArea.disabledText",
			"FormattedTextField.disabledText",
			"InternalFrameTitlePane.disabledText",
			"inactiveCaptionText",
			"ScrollBarTrack.disabledText",
			"SliderTrack.disabledText",
			"Slider.disabledText",
			"DesktopPane.disabledText",
			"InternalFrame.disabledText",
			"SplitPane.disabledText",
			"OptionPane.disabledText",
			"ToolBar.disabledText",
			"Table.disabledText",
			"Tree.disabledText",
			"ColorChooser.disabledText",
			"ScrollBarThumb.disabledText",
			"TabbedPane.disabledText",
			"ComboBox.disabledText",
			"PopupMenuSeparator.disabledText",
			"DesktopIcon.disabledText",
			"PopupMenu.disabledText",
			"ArrowButton.disabledText",
			"Separator.disabledText",
			"Spinner.disabledText",
			"ScrollPane.disabledText",
			"ScrollBar.disabledText",
			"Panel.disabledText",
			"RootPane.disabledText",
			"SliderThumb.disabledText",
			"MenuBar.disabledText",
			"TableHeader.disabledText",
			"Viewport.disabledText",
			"FileChooser.disabledText",
			"ToolTip.disabledText",
			"CheckBoxMenuItem.disabledText",
			"RadioButton.disabledText",
			"CheckBox.disabledText",
			"RadioButtonMenuItem.disabledText",
			"nimbusDisabledText",
			"Menu.disabledText",
			"ToggleButton.disabledText",
			"MenuItem.disabledText",
			"Button.disabledText",
			"EditorPane.disabledText",
			"List.disabledText",
			"ProgressBar.disabledText",
			"Label.disabledText",
			"PasswordField.disabledText"),
	TEXT_FOREGROUND(new Color(0x232324), "InternalFrame:InternalFrameTitlePane[Enabled].textForeground", "MenuBar:Menu[Enabled].textForeground", "MenuItem[Enabled].textForeground", "Table.textForeground", "Menu[Enabled].textForeground", "CheckBoxMenuItem[Enabled].textForeground", "RadioButtonMenuItem[Enabled].textForeground", "Tree.textForeground", "textForeground", "Tree.textForeground", "ToolBarSeparator.textForeground"),
	TEXT_FOREGROUND_DISABLED(new Color(0x8E8F91), "ToggleButton[Disabled+Selected].textForeground", "ToolBar:ToggleButton[Disabled+Selected].textForeground", "List:\"List.cellRenderer\"[Disabled].textForeground", "ComboBox:\"ComboBox.listRenderer\"[Disabled].textForeground", "List[Disabled].textForeground", "Menu[Disabled].textForeground", "Tree:\"Tree.cellRenderer\"[Disabled].textForeground", "ComboBox:\"ComboBox.textField\"[Disabled].textForeground", "ToggleButton[Disabled].textForeground", "MenuItem:MenuItemAccelerator[Disabled].textForeground", "RadioButtonMenuItem[Disabled].textForeground", "Label[Disabled].textForeground", "TextArea[Disabled].textForeground", "TextPane[Disabled].textForeground", "TextArea[Disabled+NotInScrollPane].textForeground", "RadioButton[Disabled].textForeground", "CheckBox[Disabled].textForeground", "TabbedPane:TabbedPaneTab[Disabled].textForeground", "TextField[Disabled].textForeground", "ComboBox:\"ComboBox.renderer\"[Disabled].textForeground", "Button[Disabled].textForeground", "CheckBoxMenuItem[Disabled].textForeground", "Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].textForeground", "MenuItem[Disabled].textForeground", "MenuBar:Menu[Disabled].textForeground", "FormattedTextField[Disabled].textForeground", "\"Tree.cellEditor\"[Disabled].textForeground", "EditorPane[Disabled].textForeground", "ProgressBar[Disabled].textForeground", "PasswordField[Disabled].textForeground", "\"Table.editor\"[Disabled].textForeground"), // Taken from Nimbus
	TEXT_HIGHLIGHT(new Color(0x39698A), "textHighlight"), //Taken from CDE/Motif
	TEXT_HYPERLINK(new Color(0x0000EE)),
	TEXT_SELECTED(new Color(0xFFFFFF), "MenuBar:Menu[Selected].textForeground", "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground", "TextField[Selected].textForeground", "EditorPane[Selected].textForeground", "TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].textForeground", "Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].textForeground", "List[Selected].textForeground", "Menu[Enabled+Selected].textForeground", "Tree:TreeCell[Enabled+Selected].textForeground", "ComboBox:\"ComboBox.textField\"[Selected].textForeground", "\"Table.editor\"[Selected].textForeground", "ComboBox:\"ComboBox.renderer\"[Selected].textForeground", "TabbedPane:TabbedPaneTab[Pressed+Selected].textForeground", "RadioButtonMenuItem[MouseOver+Selected].textForeground", "PasswordField[Selected].textForeground", "CheckBoxMenuItem[MouseOver+Selected].textForeground", "Table[Enabled+Selected].textForeground", "TextPane[Selected].textForeground", "TextArea[Selected].textForeground", "Spinner:Panel:\"Spinner.formattedTextField\"[Selected].textForeground", "FormattedTextField[Selected].textForeground", "Tree:TreeCell[Focused+Selected].textForeground", "\"Tree.cellEditor\"[Selected].textForeground", "CheckBoxMenuItem:MenuItemAccelerator[MouseOver].textForeground", "MenuItem:MenuItemAccelerator[MouseOver].textForeground", "RadioButtonMenuItem[MouseOver].textForeground", "RadioButtonMenuItem:MenuItemAccelerator[MouseOver].textForeground", "MenuItem[MouseOver].textForeground", "Menu:MenuItemAccelerator[MouseOver].textForeground", "CheckBoxMenuItem[MouseOver].textForeground", "Button[Default+Pressed].textForeground", "nimbusSelectedText"),

	THRESHOLD_ATTRIBUTE_MISSING_VALUE(new Color(0xFFFFC8)),
	THRESHOLD_ATTRIBUTE_NO_CROSSING(new Color(0x00FF00)),
	THRESHOLD_DEFAULT_CLASS_BREAK(new Color(0xFFFFFF)),
	THRESHOLD_SKILL_SCORE_MATCHING(new Color(0x00FF00)),
	THRESHOLD_SKILL_SCORE_MISSING_FORECAST(new Color(0xFFFF00)),

	THRESHOLD_SKILL_SCORE_MISSING_OBSERVED(new Color(0xFFC800)),
	THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM(new Color(0xFFFFC8)),
	THUMB(new Color(0xF0F0F0), "ScrollBar.thumb"),
	THUMBNAIL_DIALOG_LINE_BORDER(new Color(0x0000FF)),
	TICK(new Color(0x232830), "Slider.tickColor"),  // Slider.tickColor
	TIME_NAVIGATION_START_DAY(new Color(0)),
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
	/**
	 * The color used to signify that a temporary shift has been applied.
	 **/
	TIME_SERIES_GROUP_TEMPORARY_SHIFT(new Color(0x82CAFA)),
	TIME_SERIES_HYDROGRAPH(new Color(0x0000FF)),
	TIME_SERIES_HYDROGRAPH_MODIFIED(new Color(0xFF0000)),
	TIME_SERIES_LISTER_CONSTANT_BACKGROUND(new Color(0xECD872)),
	TIME_SERIES_LISTER_WARNING_FOREGROUND(new Color(0xFF0000)),
	TIME_SERIES_SELECTED_BACKGROUND(new Color(0xEDEBCB)),
	TITLE(new Color(0x3B3B3B), "TitledBorder.titleColor"),  // Table.titleColor
	TITLE_BORDER_DISABLED(new Color(0x808080)),
	TOOL_SCROLL_BAR_UI_BACK_END(new Color(0xFFF4CC), "Color.TOOL_SCROLL_BAR_UI_BCK_END"),
	TOOL_SCROLL_BAR_UI_BACK_START(new Color(0xFFD497), "Color.TOOL_SCROLL_BAR_UI_BCK_START"),
	TOOL_TIP_BACKGROUND(new Color(0xFFFFCC), "ToolTip.background"),
	TRACK(new Color(0xFFFFFF), "ScrollBar.track"),
	TRACK_FOREGROUND(new Color(0xC8C8C8), "ScrollBar.trackForeground"), // CheckBox.border
	TRACK_HIGHLIGHT(new Color(0), "ScrollBar.trackHighlight"),
	TRACK_HIGHLIGHT_FOREGROUND(new Color(0x404040), "ScrollBar.trackHighlightForeground"), // Table.checkedCellBorder

	/**
	 * Background color for values above detection range.
	 **/
	VALUE_ABOVE_DETECTION_RANGE_BACKGROUND(new Color(0x2C710B)),
	VALUE_AUTOMATICALLY_COMPLETED_BACKGROUND(new Color(0xFF00FF)),
	VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND(new Color(0x800080)),
	VALUE_AUTOMATICALLY_CORRECTED_BACKGROUND(new Color(0x3333FF)),
	VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND(new Color(0x0000A0)),
	/**
	 * Background color for values below detection range.
	 **/
	VALUE_BELOW_DETECTION_RANGE_BACKGROUND(new Color(0x00FF00)),
	VALUE_DOUBTFUL_BACKGROUND(new Color(0xFFC800)),
	VALUE_DRIED_BACKGROUND(new Color(0xFF00FF)),
	VALUE_HAS_COMMENT_MARKER_BACKGROUND(new Color(0xFF0000)),
	VALUE_ICE_BACKGROUND(new Color(0x0000FF)),
	VALUE_INUNDATED_BACKGROUND(new Color(0xFF0000)),
	VALUE_MANUAL_COMPLETED_BACKGROUND(new Color(0x800080)),
	VALUE_MANUAL_COMPLETED_FOREGROUND(new Color(0xFF00FF)),
	VALUE_MANUAL_CORRECTED_BACKGROUND(new Color(0x0000A0)),
	VALUE_MANUAL_CORRECTED_FOREGROUND(new Color(0x3333FF)),
	VALUE_MISSING_BACKGROUND(new Color(0xFFFFFF)),
	VALUE_MODIFIED_BACKGROUND(new Color(0xFF0000)),
	VALUE_NORMAL_BACKGROUND(new Color(0x3EA99F)),
	VALUE_PERSISTENT_UNRELIABLE_BACKGROUND(new Color(0xE18B6B)),
	VALUE_SOURCE_CYCLIC_FOREGROUND(new Color(0x808080)),
	VALUE_UNMODIFIED_BACKGROUND(new Color(0x3EA99F)),
	VALUE_UNRELIABLE_BACKGROUND(new Color(0xFFFF00)),
	WATER_COACH_BORDER(new Color(0xFFFF00)),
	WINDOW(new Color(0xFFFFFF), "window"),  // WindowColor
	WINDOW_BUTTON_BACKGROUND_ACTIVE_END(new Color(0xFFF4CC), "Color.RAB_BACKGROUND_ACTIVE_END"),
	WINDOW_BUTTON_BACKGROUND_ACTIVE_START(new Color(0xFFD497), "Color.RAB_BACKGROUND_ACTIVE_START"),
	WINDOW_BUTTON_BACKGROUND_INACTIVE(new Color(0xF7F3EF), "Color.RAB_BACKGROUND_INACTIVE"),
	WINDOW_BUTTON_FOREGROUND(new Color(0x000000), "Color.RAB_FOREGROUND"),
	WINDOW_BUTTON_FOREGROUND_UNAVAILABLE(new Color(0x808080), "Color.RAB_FOREGROUND_UNAVAILABLE"), // throttle colors button below full zoom out.
	WINDOW_BUTTON_MOUSE_IN_BORDER(new Color(0x000000), "Color.RAB_MOUSE_IN_BORDER"), // box around button on entering with mouse.
	WINDOW_BUTTON_MOUSE_OUT_BORDER(new Color(0x808080), "Color.RAB_MOUSE_OUT_BORDER"), // box around button when mouse has left it
	WINDOW_TITLE_BAR_BACKGROUND_ACTIVE_END(new Color(0x607BB7), "Color.TWTB_BACKGROUND_ACTIVE_END"), // Title window
	WINDOW_TITLE_BAR_BACKGROUND_ACTIVE_START(new Color(0x91B5FF), "Color.TWTB_BACKGROUND_ACTIVE_START"),  // Title window
	WINDOW_TITLE_BAR_BACKGROUND_INACTIVE_END(new Color(0xA7A49D), "Color.TWTB_BACKGROUND_INACTIVE_END"), // Title window
	WINDOW_TITLE_BAR_BACKGROUND_INACTIVE_START(new Color(0xC1BDB6), "Color.TWTB_BACKGROUND_INACTIVE_START"), // Title window
	WINDOW_TITLE_BAR_ID_BACKGROUND_ACTIVE(new Color(0xB7C8E8), "Color.TWTB_ID_BACKGROUND_ACTIVE"),
	WINDOW_TITLE_BAR_ID_BACKGROUND_ANIMATING(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_ANIMATING"),
	WINDOW_TITLE_BAR_ID_BACKGROUND_FLASHING_ONE(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_FLASHING_1"),
	WINDOW_TITLE_BAR_ID_BACKGROUND_FLASHING_ZERO(new Color(0xB7C8E8), "Color.TWTB_ID_BACKGROUND_FLASHING_0"),
	WINDOW_TITLE_BAR_ID_BACKGROUND_GRADIENT_TOP(new Color(0xFFFFFF), "Color.TWTB_ID_BACKGROUND_GRADIENT_TOP"),
	WINDOW_TITLE_BAR_ID_BACKGROUND_INACTIVE(new Color(0xC0C0C0), "Color.TWTB_ID_BACKGROUND_INACTIVE"),
	WINDOW_TITLE_BAR_ID_FOREGROUND_ACTIVE(new Color(0x000000), "Color.TWTB_ID_FOREGROUND_ACTIVE"),
	WINDOW_TITLE_BAR_ID_FOREGROUND_INACTIVE(new Color(0x808080), "Color.TWTB_ID_FOREGROUND_INACTIVE"),
	WINDOW_TITLE_BAR_TAB_FOREGROUND_SELECTED(new Color(0xFFFFFF), "Color.TWTB_TAB_FOREGROUND_SELECTED"), // tab title in text across title window.
	WINDOW_TITLE_BAR_TAB_FOREGROUND_UNSELECTED(new Color(0xD4D4D4), "Color.TWTB_TAB_FOREGROUND_UNSELECTED"),
	/**
	 * Color that indicates a zoom tool is selected.
	 */
	ZOOM_SELECTION_BACKGROUND(new Color(0x808080));
	// Index from declared name to constant, used by getPredefinedColor. Java initializes the enum
	// constants first, then the static fields and static blocks in textual order. So by the time
	// the static block below runs, both the constants and this empty map exist. The map is written
	// only in that block, during class initialization, and is only read afterwards.
	private static final Map<String, PredefinedColor> MAP = new HashMap<String, PredefinedColor>();
	// Keys tied to this constant, never null: the array is empty when the declaration lists none.
	// The field is final, but the array it points to is handed out by reference from getColorKeys.
	private final String[] colorKeys;
	// Current value, returned by getColor() and getColor(true). It starts as the same object as
	// defaultColor, is replaced through setColor, and goes back to defaultColor through
	// clearColorScheme. Each constant exists once per class loader, so a change here applies to
	// everyone who reads this constant, not to one caller.
	private Color color;
	// Set once in the constructor from the constant's declaration, and never reassigned in this
	// type. It is what getDefaultColor, getColor(false) and clearColorScheme fall back to, so it
	// always reflects the declared value whatever setColor has done.
	private final Color defaultColor;

	static {
		// values() yields the constants in declaration order, from ALERT_YELLOW through
		// ZOOM_SELECTION_BACKGROUND. It returns a fresh copy of the constant array on each call,
		// so iterating it cannot disturb the enum itself.
		for (PredefinedColor predefinedColor : values()) {
	        // The key is toString(). This enum does not override it, so it returns the constant's
	        // declared name: for example "BASE" maps to BASE. Enum names are unique within one
	        // type, so each constant supplies a distinct key here. How a key that is already
	        // present would be handled is left to CollectionUtils.putUniqueKey.
	        CollectionUtils.putUniqueKey(MAP, predefinedColor.toString(), predefinedColor);
		}
	}

	// Finds a constant by its exact declared name, and case matters. getPredefinedColor("TEXT")
	// returns TEXT, while "text" or an unknown name returns null, because HashMap.get gives null
	// for an absent key. Unlike valueOf, it does not throw for an unknown name, so callers must
	// check for null. A null name also returns null, since no null key is ever stored.
	public static PredefinedColor getPredefinedColor(final String name) {
		// Read-only access. The first call to any static method triggers class initialization, and
		// that initialization, which fills the map, finishes before the method body runs. The map
		// is therefore complete here.
		return MAP.get(name);
	}

	// Replaces the current value of this one constant for every caller. The default is untouched,
	// so getColor(false), getDefaultColor and clearColorScheme still reach the declared color. A
	// null argument is stored as is: getColor() and getColor(true) then return null until another
	// setColor or a clearColorScheme.
	public void setColor(final Color color) {
		// The given reference itself is stored, with no copy. java.awt.Color offers no setters, so
		// code holding the same object cannot change its channels afterwards.
		this.color = color;
	}

	/**
	 * To access UI manager colors for predefined color.
	 *
	 * @param colorKeys most often the UI Manager Name of the Color.
	 */
	PredefinedColor(final Color color, final String... colorKeys) {
		// Java varargs passes an empty array when a constant lists no keys. This branch is
		// therefore taken only if null is passed explicitly in place of the array. It keeps
		// colorKeys non-null, so callers of getColorKeys can loop over it without checking.
		if (colorKeys == null) {
			// A new zero-length array for each constant that reaches this branch.
			this.colorKeys = new String[0];
		} else {
			// The varargs array is kept without copying. For the declarations above, Java builds a
			// separate array at each constant's creation, so no two constants share one array even
			// when their key lists look alike.
			this.colorKeys = colorKeys;
		}

		// Store color and default color
		this.color = color;
		// Both fields point at the same Color object at first, so getColor() == getDefaultColor()
		// holds until setColor is called, and clearColorScheme restores that identity. An enum
		// constructor may not read the type's non-constant static fields, so the constant cannot
		// register itself in MAP here. Registration happens in the static block instead.
		this.defaultColor = color;
	}

	/**
	 * Method to return reference to {@link PredefinedColor}s color.
	 * return default color if useColorScheme is false.
	 *
	 */
	public Color getColor(boolean useColorScheme) {
		// Lets a caller pick, on each call, between the scheme value and the built-in one, without
		// changing any state. true gives the current value, which is still the default unless
		// setColor ran. false always gives defaultColor. Example: after BASE.setColor(c),
		// BASE.getColor(true) returns c and BASE.getColor(false) returns the declared default.
		// After clearColorScheme, both return the same object.
		return useColorScheme ? color : defaultColor;
	}

	/**
	 * Method to return reference to {@link PredefinedColor}s color.
	 *
	 */
	public Color getColor() {
		// Equivalent to getColor(true). It returns the stored instance rather than building a new
		// Color, so repeated calls for one constant give the identical object until setColor or
		// clearColorScheme changes it. It can be null only after an explicit setColor(null).
		return color;
	}

	// Returns the declared value whatever setColor has done. Use it to show or compare against the
	// original color without resetting the whole scheme.
	public Color getDefaultColor() {
		// The same object that clearColorScheme copies back into color, so after a reset the two
		// getters return identical references.
		return defaultColor;
	}

	// Returns the stored array itself, not a copy, so writing into it changes the keys every later
	// caller of this constant sees. The array may be empty, and it keeps any repeats exactly as
	// declared; DROP_LINE, for example, lists each of its three keys twice.
	public String[] getColorKeys() {
		// Never null, because the constructor swaps a null argument for an empty array.
		return colorKeys;
	}

	/**
	 * Resets the color of every predefined color to its default color.
	 */
	public static void clearColorScheme() {
		// Walks every constant and puts each current value back to its default, undoing all
		// earlier setColor calls at once. Afterwards getColor() returns the same object as
		// getDefaultColor() for each constant. Calling it twice, or before any change, leaves
		// everything as it was. It affects only the values stored in this type, not the keys.
		for (final PredefinedColor predefinedColor : PredefinedColor.values()) {
			// Writes the private field directly, which is allowed because this code is inside the
			// enum type. It assigns the default reference itself, so no new Color objects are
			// created.
			predefinedColor.color = predefinedColor.defaultColor;
		}
	}
}
