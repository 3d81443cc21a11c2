/*
 * Builds a template-driven editor panel. createPanels makes one sub panel per template layout
 * entry, either a location list or a table, and runs each. mergeSubPanels then places them in
 * template columns using SpringLayout. The result sits in a scroll pane above two read-only text
 * fields that the table sub panels use for hints and quick help. Each sub panel is given the
 * shared panels array while later slots are still null. isEdited, getEditorResults, commitEdits
 * and setStateSelectionStartTime loop over subPanels, which stays null until run().
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeModifierMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutSubPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierLocationListLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTemplate;
import nl.ixvodex.fews.system.data.config.region.Locations;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurableLayoutMainPanel extends JPanel implements LocationAttributeModifierMainPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Empty array passed to placeholder panels instead of the array being filled.
     */
    public static final ConfigurableLayoutSubPanel[] CONFIGURABLE_LAYOUT_SUB_PANELS = new ConfigurableLayoutSubPanel[0];
    /**
     * Indexed by template layout number; null until run().
     */
    private ConfigurableLayoutSubPanel[] subPanels = null;
    private final DisplayLocationAttributeModifier locationAttributeModifier;
    private final LocationAttributeModifierConfig config;
    private final FewsEnvironment environment;

    public ConfigurableLayoutMainPanel(DisplayLocationAttributeModifier locationAttributeModifier, LocationAttributeModifierConfig config, FewsEnvironment environment) {
        this.locationAttributeModifier = locationAttributeModifier;
        this.config = config;
        this.environment = environment;
    }

    public void run() {
        createListLayout(config);
    }

    @Override
	public void setStateSelectionStartTime(long startTime) {
        // Null entries are skipped. A call before run() fails on the null array.
        for (ConfigurableLayoutSubPanel panel: subPanels) {
            if (panel != null)
                panel.setStateSelectionStartTime(startTime);
        }
    }

    public boolean isEdited() {
        // Returns on the first edited sub panel; an empty array gives false.
        for (ConfigurableLayoutSubPanel panel: subPanels) {
            if (panel.isEdited())
                return true;
        }
        return false;
    }

    public EditorResults getEditorResults() {
        // Sub results that are null are skipped, so with no sub results the returned object is
        // empty.
        LocationAttributeEditorResults results = new LocationAttributeEditorResults();
        for (ConfigurableLayoutSubPanel panel: subPanels) {
            LocationAttributeEditorResults subResults = panel.getEditorResults();
            if (subResults != null)
                LocationAttributeEditorUtil.addResults(results, subResults);
        }
        return results;
    }

    @Override
	public void commitEdits() {
        for (ConfigurableLayoutSubPanel panel: subPanels) {
            panel.commitEdit();
        }
    }

    /**
     * Rows and columns are 1-based, and template.getPanel returns an index into subPanels or -1
     * for an empty cell. Each column gets its own SpringLayout panel with the sub panels stacked
     * downward. Its preferred size is the widest sub panel plus 10 by the summed heights plus 10.
     * For example, sub panels of 200x100 and 300x50 give columnHeight 100+10+50+10 = 170 and
     * columnWidth 300, so the column is 310x180.
     */
    private static JPanel mergeSubPanels(ConfigurableLayoutSubPanel[] subPanels, LocationAttributeModifierTemplate template) {
        int rowCount = template.rowCount();
        int columnCount = template.columnCount();

        JPanel mergedPanel = new JPanel();
        SpringLayout layout = new SpringLayout();
        mergedPanel.setLayout(layout);
        JPanel[] columnPanels = new JPanel[columnCount];
        int height = 0;
        int width = 0;
        for (int column = 1; column <= columnCount; column++) {
            columnPanels[column-1] = new JPanel();
            JPanel columnPanel = columnPanels[column-1];
            SpringLayout columnLayout = new SpringLayout();
            columnPanel.setLayout(columnLayout);
            int columnWidth = 0;
            int columnHeight = 0;
            for (int row = 1; row <= rowCount; row++) {
                int panelNo = template.getPanel(row, column);
                if (panelNo != -1) {
                    // The panel number indexes subPanels directly, so it must be below
                    // layoutCount.
                    JPanel panel = (JPanel)subPanels[panelNo];
                    columnLayout.putConstraint(SpringLayout.WEST, columnPanel, 0, SpringLayout.WEST, panel);
                    if (row == 1)
                        columnLayout.putConstraint(SpringLayout.NORTH, columnPanel, 0, SpringLayout.NORTH, panel);
                    else
                        columnLayout.putConstraint(SpringLayout.NORTH, panel, 0, SpringLayout.SOUTH, (JPanel)subPanels[template.getPanel(row-1, column)]);
                    columnPanel.add(panel);
                    Dimension panelSize = panel.getPreferredSize();
                    columnHeight += (int)panelSize.getHeight() + 10;
                    if (panelSize.getWidth() > columnWidth) {
                        columnWidth = (int)panelSize.getWidth();
                    }
                }
            }
            // Columns are chained left to right with a 5-pixel gap, the first against the merged
            // panel's left edge.
            if (column == 1)
                layout.putConstraint(SpringLayout.WEST, columnPanel, 5, SpringLayout.WEST, mergedPanel);
            else
                layout.putConstraint(SpringLayout.WEST, columnPanel, 5, SpringLayout.EAST, columnPanels[column-2]);

            layout.putConstraint(SpringLayout.NORTH, mergedPanel, 5, SpringLayout.NORTH, columnPanel);
            mergedPanel.add(columnPanel);
            Dimension columnPanelSize = new Dimension(columnWidth+10, columnHeight+10);
            columnPanel.setPreferredSize(columnPanelSize);

            if (columnPanelSize.getHeight() > height)
                height = (int)columnPanelSize.getHeight();
            // The merged width is the sum of the column widths plus the 5-pixel gap before each
            // column, and the height is the tallest column.
            width += (int)columnPanelSize.getWidth() + 5;
        }
        mergedPanel.setPreferredSize(new Dimension(width, height));
        return mergedPanel;
    }

    /**
     * Fills every slot from 0 to layoutCount-1 before running it. The layout id picks the kind. An
     * unknown id, or a location-list group with no locations, gets a "config error" placeholder
     * instead; in the latter case the location list panel just built is discarded. Attribute
     * definitions are looked up by id in the region config.
     */
    private ConfigurableLayoutSubPanel[] createPanels(LocationAttributeModifierConfig config, LocationAttributeModifierTemplate template, ModifiableLocations modifiableLocations, JTextField hintLabel, JTextField quickHelpLabel) {
        ConfigurableLayoutSubPanel[] panels = new ConfigurableLayoutSubPanel[template.layoutCount()];
        for (int panelNo = 0; panelNo < template.layoutCount(); panelNo++) {
            String layoutId = template.getLayoutId(panelNo);
            int columnNo = template.getColumn(panelNo);
            if (config.isLocationListLayoutConfig(layoutId)) {
                LocationAttributeModifierLocationListLayoutConfig layoutConfig = config.getLocationListLayoutConfig(layoutId);
                // Receives the panels array while it is still being filled, so entries for later
                // layout numbers are still null at this point.
                LocationListLayoutPanel panel = new LocationListLayoutPanel(layoutConfig, config, panels, columnNo, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
                panel.setDisplayLocationAttributeModifier(locationAttributeModifier);
                panel.setGroupId(layoutConfig.getModifierGroupId());
                panel.setTitle(layoutConfig.getTitle());
                for (int attrNr = 0; attrNr < layoutConfig.getAttributeCount(); attrNr++) {
                    panel.addAttribute(environment.getRegionConfig().getAttributeDefs().get(layoutConfig.getAttributeId(attrNr)));
                }
                Locations locations = modifiableLocations.getLocationsForGroup(layoutConfig.getModifierGroupId());
                if (locations == null) {
                    addEmptyPanel(config, panels, panelNo, columnNo);
                }
                else {
                    for (int lNo = 0; lNo < locations.size(); lNo++) {
                        panel.addLocation((Location) locations.get(lNo));
                    }
                    panels[panelNo] = panel;
                }
            }
            else if (config.isTableLayoutConfig(layoutId)) {
                LocationAttributeModifierTableLayoutConfig layoutConfig = config.getTableLayoutConfig(layoutId);
                // Each table sub panel gets its own empty AttributeTimeSeries, not the editor's
                // series. It also receives the shared hint and quick-help fields.
                TableLayoutSubPanel panel = new TableLayoutSubPanel(new AttributeTimeSeries(new HashMap<>()), modifiableLocations, layoutConfig.getModifierGroupId(), config, locationAttributeModifier, columnNo, panels, hintLabel, quickHelpLabel, layoutConfig.isLocationsAreColumnOriented(), environment, layoutConfig);
                for (int attrNr = 0; attrNr < layoutConfig.getAttributeCount(); attrNr++) {
                    panel.addAttribute(environment.getRegionConfig().getAttributeDefs().get(layoutConfig.getAttributeId(attrNr)));
                }
                panel.setTitle(layoutConfig.getTitle());
                panels[panelNo] = panel;
            }
            else {
                log.error("Unknown layout id:" + layoutId);
                addEmptyPanel(config, panels, panelNo, columnNo);
            }
            // Every branch has filled the slot by here, so each sub panel, placeholders included,
            // is run exactly once.
            panels[panelNo].run();
        }
        return panels;
    }

    private void addEmptyPanel(LocationAttributeModifierConfig config, ConfigurableLayoutSubPanel[] panels, int panelNo, int columnNo) {
        // Placeholder with a null layout config, group "none" and the empty shared array, so it
        // sees no other sub panels.
        LocationListLayoutPanel panel = new LocationListLayoutPanel(null, config, CONFIGURABLE_LAYOUT_SUB_PANELS, columnNo, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
        panel.setDisplayLocationAttributeModifier(locationAttributeModifier);
        panel.setGroupId("none");
        panel.setTitle("config error");
        panels[panelNo] = panel;
    }

    /**
     * The two text fields are 100 columns wide and read-only. They are created once and shared by
     * all table sub panels, then placed below the scroll pane. The scroll pane shows each scroll
     * bar only when needed.
     */
    private void createListLayout(LocationAttributeModifierConfig config) {
        LocationAttributeModifierTemplate template = config.getTemplate();
        JTextField hintLabel = new JTextField(100);
        hintLabel.setEditable(false);
        JTextField quickHelpLabel = new JTextField(100);
        quickHelpLabel.setEditable(false);

        subPanels = createPanels(config, template, locationAttributeModifier.getModifiableLocations(), hintLabel, quickHelpLabel);
        JPanel mergedPanel = mergeSubPanels(subPanels, template);
        JScrollPane scroll = new JScrollPane(mergedPanel);
        scroll.setMaximumSize(new Dimension(900, 300));
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        labelPanel.add(hintLabel, BorderLayout.NORTH);
        labelPanel.add(quickHelpLabel, BorderLayout.SOUTH);
        add(labelPanel, BorderLayout.SOUTH);
    }
}
