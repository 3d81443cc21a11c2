/*
 * Builds the modifier editor from the template in a LocationAttributeModifierConfig. run creates
 * one sub-panel per template layout, either a location-list layout or a table layout, and starts
 * each one as soon as it is made. The sub-panels are then placed in template columns with
 * SpringLayout inside a scroll pane, with two read-only text fields underneath. An unknown layout
 * id, or a group without locations, gets a placeholder panel instead. The interface methods pass
 * each call on to every sub-panel, so they need run to have filled subPanels first.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import java.awt.BorderLayout;
import java.awt.Dimension;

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
    private final static Logger log = LogManager.getLogger();

    private final DisplayLocationAttributeModifier locationAttributeModifier;
    private final LocationAttributeModifierConfig config;
    private final FewsEnvironment environment;
    private final AttributeTimeSeries attributeTimeSeries;
    /**
     * Null until run fills it; the interface methods loop over it and throw NullPointerException
     * before then.
     */
    private ConfigurableLayoutSubPanel[] subPanels = null;

    public ConfigurableLayoutMainPanel(AttributeTimeSeries attributeTimeSeries,
                                       DisplayLocationAttributeModifier locationAttributeModifier,
                                       LocationAttributeModifierConfig config,
                                       FewsEnvironment environment) {
        this.locationAttributeModifier = locationAttributeModifier;
        this.config = config;
        this.environment = environment;
        this.attributeTimeSeries = attributeTimeSeries;
    }

    @Override
    public void run() {
        createListLayout(config);
    }

    @Override
    public void setStateSelectionStartTime(long startTime) {
        for (ConfigurableLayoutSubPanel s : subPanels) {
            // Null entries are skipped here only; isEdited, getEditorResults and commitEdits call
            // each entry directly.
            if (s != null) s.setStateSelectionStartTime(startTime);
        }
    }

    @Override
    public boolean isEdited() {
        // Returns true at the first edited sub-panel; false only when none is edited.
        for (ConfigurableLayoutSubPanel s : subPanels) {
            if (s.isEdited()) return true;
        }
        return false;
    }

    @Override
    public LocationAttributeEditorResults getEditorResults() {
        LocationAttributeEditorResults clientResult = new LocationAttributeEditorResults();

        for (ConfigurableLayoutSubPanel s : subPanels) {
            // A sub-panel may return null results; those are skipped and the rest are merged into
            // one result.
            LocationAttributeEditorResults result = s.getEditorResults();
            if (result != null)
                LocationAttributeEditorUtil.addResults(clientResult, result);
        }
        return clientResult;
    }

    @Override
    public void commitEdits() {
        for (ConfigurableLayoutSubPanel s : subPanels) {
            s.commitEdit();
        }
    }

    private static JPanel mergeSubPanels(ConfigurableLayoutSubPanel[] panels,
                                         LocationAttributeModifierTemplate template) {
        // Template rows and columns count from 1; getPanel gives the index of a sub-panel or -1
        // for an empty cell.
        int rowCount = template.rowCount();
        int columnCount = template.columnCount();
        JPanel jpColoumn;
        JPanel mainPanel = new JPanel();
        SpringLayout mainPanelLayout = new SpringLayout();
        mainPanel.setLayout(mainPanelLayout);
        JPanel[] jpColumns = new JPanel[columnCount];
        int maxPanelHeight = 0;
        int totalPanelWidth = 0;
        // Each column gets its own SpringLayout panel, with its sub-panels stacked from the top
        // down.
        for (int indexColoumn = 1; indexColoumn <= columnCount; ++indexColoumn) {
            jpColumns[indexColoumn - 1] = new JPanel();
            jpColoumn = jpColumns[indexColoumn - 1];
            SpringLayout layout = new SpringLayout();
            jpColoumn.setLayout(layout);
            int maxColumnPanelWidth = 0;
            int totalColumnPanelHeight = 0;
            for (int indexRow = 1; indexRow <= rowCount; ++indexRow) {
                int subPanelIndex = template.getPanel(indexRow, indexColoumn);
                if (subPanelIndex != -1) {
                    JPanel subPanel = (JPanel) panels[subPanelIndex];
                    layout.putConstraint(SpringLayout.WEST, jpColoumn, 0, SpringLayout.WEST, subPanel);
                    if (indexRow == 1)
                        layout.putConstraint(SpringLayout.NORTH, jpColoumn, 0, SpringLayout.NORTH, subPanel);
                    else {
                        // For a filled cell below row 1, the cell directly above must also hold a
                        // panel, since -1 here would index outside panels.
                        int previousIndex = template.getPanel(indexRow - 1, indexColoumn);
                        JPanel previousSubPanel = (JPanel) panels[previousIndex];
                        layout.putConstraint(SpringLayout.NORTH, subPanel, 0, SpringLayout.SOUTH, previousSubPanel);
                    }
                    jpColoumn.add(subPanel);

                    Dimension subpanelDimension = subPanel.getPreferredSize();
                    // Each sub-panel adds 10 pixels of height. Example: heights 100 and 50 with
                    // widths 200 and 300 give a column of 160 + 10 = 170 by 300 + 10 = 310.
                    totalColumnPanelHeight += subpanelDimension.getHeight() + 10;
                    if (subpanelDimension.getWidth() > maxColumnPanelWidth)
                        maxColumnPanelWidth = (int) subpanelDimension.getWidth();
                }
            }
            // The first column sits 5 pixels from the main panel's left edge, and each later
            // column 5 pixels right of the one before it.
            if (indexColoumn == 1)
                mainPanelLayout.putConstraint(SpringLayout.WEST, jpColoumn, 5, SpringLayout.WEST, mainPanel);
            else
                mainPanelLayout.putConstraint(SpringLayout.WEST, jpColoumn, 5, SpringLayout.EAST, jpColumns[indexColoumn - 2]);
            mainPanelLayout.putConstraint(SpringLayout.NORTH, mainPanel, 5, SpringLayout.NORTH, jpColoumn);
            mainPanel.add(jpColoumn);

            Dimension dimension = new Dimension(maxColumnPanelWidth + 10, totalColumnPanelHeight + 10);
            jpColoumn.setPreferredSize(dimension);
            if (dimension.getHeight() > maxPanelHeight)
                maxPanelHeight = (int) dimension.getHeight();
            totalPanelWidth += dimension.getWidth();
        }
        // The preferred size is the sum of column widths by the tallest column, so the scroll pane
        // scrolls once that size exceeds the view.
        mainPanel.setPreferredSize(new Dimension(totalPanelWidth, maxPanelHeight));
        return mainPanel;
    }

    private ConfigurableLayoutSubPanel[] createPanels(LocationAttributeModifierConfig config,
                                                      LocationAttributeModifierTemplate template,
                                                      ModifiableLocations modifiableLocations,
                                                      JTextField text1, JTextField text2) {

        // Every sub-panel receives this same array while it is still being filled, so entries
        // added later become visible to earlier panels.
        ConfigurableLayoutSubPanel[] panels = new ConfigurableLayoutSubPanel[template.layoutCount()];
        for (int iLayout = 0; iLayout < template.layoutCount(); ++iLayout) {
            String layoutId = template.getLayoutId(iLayout);
            // The template column is passed to each sub-panel.
            int coulumn = template.getColumn(iLayout);

            if (config.isLocationListLayoutConfig(layoutId)) {
                LocationAttributeModifierLocationListLayoutConfig layoutConfig = config.getLocationListLayoutConfig(layoutId);
                LocationListLayoutPanel subPanel = new LocationListLayoutPanel(layoutConfig,
                        config, panels, coulumn, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
                subPanel.setDisplayLocationAttributeModifier(locationAttributeModifier);
                subPanel.setGroupId(layoutConfig.getModifierGroupId());
                subPanel.setTitle(layoutConfig.getTitle());
                for (int iAttribute = 0; iAttribute < layoutConfig.getAttributeCount(); ++iAttribute) {
                    String attributeId = layoutConfig.getAttributeId(iAttribute);
                    // Attribute ids are resolved to definitions through the region config of the
                    // environment.
                    subPanel.addAttribute(environment.getRegionConfig().getAttributeDefs().get(attributeId));
                }
                Locations locations = modifiableLocations.getLocationsForGroup(layoutConfig.getModifierGroupId());
                // With no locations for the group, the built sub-panel is dropped and the
                // placeholder takes its slot.
                if (locations == null) {
                    addEmptyPanel(config, panels, iLayout, coulumn);
                } else {
                    for (int iLoc = 0; iLoc < locations.size(); ++iLoc) {
                        subPanel.addLocation((Location) locations.get(iLoc));
                    }
                    panels[iLayout] = subPanel;
                }
            } else if (config.isTableLayoutConfig(layoutId)) {
                LocationAttributeModifierTableLayoutConfig layoutConfig = config.getTableLayoutConfig(layoutId);
                TableLayoutSubPanel subPanel = new TableLayoutSubPanel(attributeTimeSeries, modifiableLocations,
                        layoutConfig.getModifierGroupId(), config, locationAttributeModifier, coulumn, panels, text1,
                        text2, layoutConfig.isLocationsAreColumnOriented(), environment, layoutConfig);
                for (int iAttribute = 0; iAttribute < layoutConfig.getAttributeCount(); ++iAttribute) {
                    String attributeId = layoutConfig.getAttributeId(iAttribute);
                    subPanel.addAttribute(environment.getRegionConfig().getAttributeDefs().get(attributeId));
                }
                subPanel.setTitle(layoutConfig.getTitle());

                panels[iLayout] = subPanel;
            } else {
                // An unknown id is logged and still gets a slot, so the array has no null entries
                // for the grid code.
                log.error("Unknown layout id:" + layoutId);
                addEmptyPanel(config, panels, iLayout, coulumn);
            }
            // Each panel is run at once, before the next layout is built.
            panels[iLayout].run();
        }
        return panels;
    }

    private void addEmptyPanel(LocationAttributeModifierConfig config, ConfigurableLayoutSubPanel[] panels, int iLayout, int coulumn) {
        // Placeholder panel without attributes, titled "config error".
        LocationListLayoutPanel subPanel = new LocationListLayoutPanel(null,
                config, ConfigurableLayoutSubPanel.clasz.emptyArray(), coulumn, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep());
        subPanel.setDisplayLocationAttributeModifier(locationAttributeModifier);
        subPanel.setGroupId("none");
        subPanel.setTitle("config error");
        panels[iLayout] = subPanel;
    }

    private void createListLayout(LocationAttributeModifierConfig config) {

        LocationAttributeModifierTemplate template = config.getTemplate();
        // Two read-only fields, 100 columns wide, are shared by every table sub-panel and shown
        // below the grid.
        JTextField text1 = new JTextField(100);
        text1.setEditable(false);
        JTextField text2 = new JTextField(100);
        text2.setEditable(false);

        // The panels must exist before mergeSubPanels, which looks them up by the index the
        // template gives.
        subPanels = createPanels(config, template, locationAttributeModifier.getModifiableLocations(), text1, text2);
        JPanel mainPanel = mergeSubPanels(subPanels, template);
        JScrollPane scrollPane = new JScrollPane(mainPanel);
        scrollPane.setMaximumSize(new Dimension(900, 300));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

        JPanel timeSeriesPanel = new JPanel();
        timeSeriesPanel.setLayout(new BorderLayout());
        timeSeriesPanel.add(text1, BorderLayout.NORTH);
        timeSeriesPanel.add(text2, BorderLayout.SOUTH);
        this.add(timeSeriesPanel, BorderLayout.SOUTH);
    }
}
