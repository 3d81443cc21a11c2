/*
 * Builds and hosts one editable table of location attribute values for a single location group,
 * laid out with locations or attributes along the horizontal axis. The constructor only stores its
 * inputs, and run() does the real work: it picks the attribute configs, creates the model and
 * table through LocationAttributeEditorUtil, and wraps the table in a titled scroll pane. Optional
 * addAttribute calls must come before run() to narrow which attributes are shown. Until run() has
 * created a model, the state, size, commit and result methods fall back to no-ops, null, false or
 * 0. getPreferredSize sizes this panel from the widest sibling panel in the same layout column,
 * using each sibling's getTotalWidthPanel.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeTableContextMenu;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout.ConfigurableLayoutSubPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributesAtHorizontalAxisTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationsAtHorizontalAxisTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableLayoutSubPanel extends JPanel implements ConfigurableLayoutSubPanel {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Created by run(); stays null if run() returned early, which the null checks on
	 * locationAttributeEditorTableModel in the public methods guard against.
	 */
	private JTablePlus groupTable = null;
	private LocationAttributeModifierModel locationAttributeEditorTableModel = null;
	private String title = null;
	private final ModifiableLocations modifiableLocations;
	private final String groupName;
	private final LocationAttributeModifierConfig config;
	private final DisplayLocationAttributeModifier displayLocationAttributeModifier;
	private final int column;
	/**
	 * Attributes to restrict the table to; empty means every visible attribute of the group is
	 * shown.
	 */
	private final ArrayList<AttributeDef> attributes = new ArrayList<AttributeDef>();
	/**
	 * Sibling panels, read by getPreferredSize to align widths per column.
	 */
	private final ConfigurableLayoutSubPanel[] allPanels;
	private final JTextField descriptionField;
	private final JTextField additionalInfoField;
	private final boolean locationsAtHorizontalAxis;
	private final FewsEnvironment environment;
	private final AttributeTimeSeries attributeTimeSeries;
	/**
	 * Assigned at the end of run(), after the mouse listener is registered, so the listener must
	 * tolerate null.
	 */
	private LocationAttributeTableContextMenu contextMenu = null;

	/**
	 * Integer.MIN_VALUE marks an unset size when no table layout config was given; a fixed size is
	 * used only when both dimensions are set.
	 */
	private final int configuredWidth;
	private final int configuredHeight;
	private final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig;

	/**
	 * Opens the context menu only on right clicks, at the click position relative to the table,
	 * and consumes the event so it is not handled further.
	 */
	private void tableMouseClickedListener(final MouseEvent event) {
		if (!SwingUtilities.isRightMouseButton(event)) {
			return;
		}
		if (contextMenu == null) {
			return;
		}
		contextMenu.show(groupTable, event.getX(), event.getY());
		event.consume();
	}

	public TableLayoutSubPanel(final AttributeTimeSeries attributeTimeSeries, final ModifiableLocations modifiableLocations, String groupName, final LocationAttributeModifierConfig config,
							   final DisplayLocationAttributeModifier displayLocationAttributeModifier, final int column, final ConfigurableLayoutSubPanel[] allPanels,
							   final JTextField descriptionField, final JTextField additionalInfoField, boolean locationsAtHorizontalAxis,
							   final FewsEnvironment environment, final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig) {
		this.modifiableLocations = modifiableLocations;
		this.groupName = groupName;
		this.config = config;
		this.displayLocationAttributeModifier = displayLocationAttributeModifier;
		this.column = column;
		this.allPanels = allPanels;
		this.descriptionField = descriptionField;
		this.additionalInfoField = additionalInfoField;
		this.locationsAtHorizontalAxis = locationsAtHorizontalAxis;
		this.environment = environment;
		this.attributeTimeSeries = attributeTimeSeries;
		this.configuredHeight = locationAttributeModifierTableLayoutConfig != null ? locationAttributeModifierTableLayoutConfig.getPanelHeight() : Integer.MIN_VALUE;
		this.configuredWidth = locationAttributeModifierTableLayoutConfig != null ? locationAttributeModifierTableLayoutConfig.getPanelWidth() : Integer.MIN_VALUE;
		this.locationAttributeModifierTableLayoutConfig = locationAttributeModifierTableLayoutConfig;
	}

	@Override
	public void setStateSelectionStartTime(long startTime) {
		if (locationAttributeEditorTableModel == null) {
			return;
		}
		locationAttributeEditorTableModel.setStateSelectionStartTime(startTime);
	}

	/**
	 * A configured size wins; otherwise the width is the largest total column width among panels
	 * in the same column, and the height allows 16 pixels per row plus 60, e.g. 10 rows give 220.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (locationAttributeEditorTableModel == null) {
			return super.getPreferredSize();
		}

		if (configuredWidth != Integer.MIN_VALUE && configuredHeight != Integer.MIN_VALUE) {
			return new Dimension(configuredWidth, configuredHeight);
		}

		if (allPanels == null) {
			return super.getPreferredSize();
		}
		int maxWidth = 0;
		for (ConfigurableLayoutSubPanel panel : allPanels) {
			if (column == panel.getColumn()) {
				int totalWidthPanel = panel.getTotalWidthPanel();
				if (totalWidthPanel > maxWidth) {
					maxWidth = totalWidthPanel;
				}
			}
		}
		int cellHorizontalSpace = 16;
		int additionalSpace = 60;
		return new Dimension(maxWidth, locationAttributeEditorTableModel.getRowCount() * cellHorizontalSpace + additionalSpace);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void run() {
		// Hidden attributes are dropped first, so an attribute added through addAttribute but
		// configured as invisible still does not appear.
		SingleModifiableLocationAttributeConfig[] configs = LocationAttributeEditorUtil.removeInvisibleAttributes(config.getAttributeConfig(groupName));

		// Keeps only configs whose AttributeDef was added, in config order rather than
		// addAttribute order; unmatched slots stay null and are removed afterwards.
		if (!attributes.isEmpty()) {
			SingleModifiableLocationAttributeConfig[] attributeConfigs = new SingleModifiableLocationAttributeConfig[configs.length];
			for (int i = 0; i < configs.length; i++) {
				if (attributes.contains(configs[i].getAttributeDef())) {
					attributeConfigs[i] = configs[i];
				}
			}
			configs = SingleModifiableLocationAttributeConfig.clasz.removeNull(attributeConfigs);
		}

		// Leaves the model null, so the panel stays empty and reports no edits or results.
		if (configs.length == 0) {
			log.error("No attributes defined for panel :" + title);
			return;
		}
		final Locations locations = modifiableLocations.getLocationsForGroup(groupName);

		// A group without locations also leaves the panel empty, but without logging.
		if (locations == null || locations.isEmpty()) {
			return;
		}
		final Locations sortedLocations = locations.getSorted();

		// Both branches pass the same inputs, except that the locations-horizontal model also
		// takes the group's show-original-values flag.
		if (locationsAtHorizontalAxis) {
			LocationsAtHorizontalAxisTableModel model = LocationAttributeEditorUtil.createLocationsAtHorizontalAxisTableModel(
					environment.getSystemTime(), locationAttributeModifierTableLayoutConfig, attributeTimeSeries, this, sortedLocations, configs,
					displayLocationAttributeModifier.getModifiedAttributes(), config.isShowOriginalValues(groupName));
			groupTable = LocationAttributeEditorUtil.createLocationsAtHorizontalAxisTable(model, config, configs, groupName, sortedLocations,
					environment.getRegionConfig(), descriptionField, additionalInfoField, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
			locationAttributeEditorTableModel = model;
		}
		else {
			AttributesAtHorizontalAxisTableModel model = LocationAttributeEditorUtil.createAttributesAtHorizontalAxisTableModel(environment.getSystemTime(),
					locationAttributeModifierTableLayoutConfig, attributeTimeSeries, this, sortedLocations, configs, displayLocationAttributeModifier.getModifiedAttributes());
			groupTable = LocationAttributeEditorUtil.createAttributesAtHorizontalAxisTable(model, config, configs, groupName,
					sortedLocations, environment.getRegionConfig(), descriptionField, additionalInfoField, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
			locationAttributeEditorTableModel = model;
		}
		// The search listener gets key events directly from the table, so the table must have
		// focus for typing to search.
		groupTable.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
		LocationAttributeModifierIncrementalSearchListener listener = new LocationAttributeModifierIncrementalSearchListener(groupTable);
		groupTable.addKeyListener(listener);

		final JScrollPane jScrollPane = new JScrollPane(groupTable);
		setLayout(new BorderLayout());
		add(jScrollPane, BorderLayout.CENTER);
		setBorder(new TitledBorder(title));
		contextMenu = new LocationAttributeTableContextMenu();
		contextMenu.init(groupTable, groupTable);
		contextMenu.requestFocusInWindow();
	}

	public void addAttribute(AttributeDef attributeDef) {
		attributes.add(attributeDef);
	}

	public LocationAttributeModifierModel getLocationAttributeEditorTableModel() {
		return locationAttributeEditorTableModel;
	}

	/**
	 * Stops an active cell editor so its pending value is written into the model.
	 */
	@Override
	public void commitEdit() {
		if (locationAttributeEditorTableModel == null) {
			return;
		}

		TableCellEditor cellEditor = groupTable.getCellEditor();
		if (cellEditor != null)
		{
			cellEditor.stopCellEditing();
		}
	}

	@Override
	public LocationAttributeEditorResults getEditorResults() {
		if (locationAttributeEditorTableModel == null) {
			return null;
		}

		// Committing the open editor first ensures a value still being typed is included in the
		// results.
		TableCellEditor cellEditor = groupTable.getCellEditor();
		if (cellEditor != null)
		{
			cellEditor.stopCellEditing();
		}

		return locationAttributeEditorTableModel.getResults();
	}

	@Override
	public boolean isEdited()
	{
		if (locationAttributeEditorTableModel == null) {
			return false;
		}
		return locationAttributeEditorTableModel.isEdited();
	}

	@Override
	public int getColumn() {
		return column;
	}

	/**
	 * Sums the model's column widths; other panels in the same column read this in
	 * getPreferredSize, and 0 before run() keeps this panel from affecting them.
	 */
	@Override
	public int getTotalWidthPanel() {
		if (locationAttributeEditorTableModel == null) {
			return 0;
		}
		int totalWidth = 0;
		for (int i = 0; i < locationAttributeEditorTableModel.getColumnCount(); i++) {
			int nextWidth = locationAttributeEditorTableModel.getColumnWidth(i);
			totalWidth += nextWidth;
		}

		return totalWidth;
	}

}
