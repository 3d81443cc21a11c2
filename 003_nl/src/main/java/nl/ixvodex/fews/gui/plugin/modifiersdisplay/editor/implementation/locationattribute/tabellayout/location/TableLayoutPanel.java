/*
 * Shows the visible attributes of one location group as a titled, scrollable table that can be
 * edited, and hands the edits back through the table model. The constructor only stores its
 * inputs; nothing is built until run() is called, so addAttribute and setTitle must come before
 * run(). run() filters the attribute configs, sorts the group's locations, and builds either a
 * location-oriented or an attribute-oriented model and table. Until run() has stored a model, the
 * size, width, result and edited queries return neutral values. The sibling panels in allPanels
 * share column widths, so that panels placed in the same column line up.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeTableContextMenu;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout.ConfigurableLayoutSubPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributeOrientedTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.log4j.Logger;

public class TableLayoutPanel extends JPanel implements ConfigurableLayoutSubPanel {
    private static final Logger log = Logger.getLogger(TableLayoutPanel.class);
    /**
     * Created by run(); it stays null if run() returns early because there are no attributes or no
     * locations.
     */
    private JTablePlus groupTable = null;
    private LocationAttributeModifierModel locationAttributeEditorTableModel = null;
    private String title = null;
    private ModifiableLocations modifiableLocations;
    private String groupName;
    private LocationAttributeModifierConfig config;
    private DisplayLocationAttributeModifier displayAttributeModifier;
    private int column;
    /**
     * Attributes chosen for this panel; when the list stays empty, run() shows every visible
     * attribute of the group.
     */
    private ArrayList<AttributeDef> attributes = new ArrayList<AttributeDef>();
    /**
     * Every panel of the layout, this one possibly included; getPreferredSize reads their column
     * numbers and widths.
     */
    private ConfigurableLayoutSubPanel[] allPanels;
    private JTextField descriptionField;
    private JTextField additionalInfoField;
    /**
     * Chooses which of the two model and table pairs run() builds.
     */
    private boolean locationsAtColumns = false;

    private LocationAttributeTableContextMenu contextMenu = null;

    /**
     * Right clicks open the context menu at the click point; other buttons are ignored, and so is
     * every click while run() has not yet created the menu.
     */
    private void tableMouseClickedListener(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e))
            return;

        if (contextMenu == null)
            return;
        contextMenu.show(groupTable, e.getX(), e.getY());
        // Consumed so the event is marked as handled once the popup is shown.
        e.consume();
    }

    /**
     * Only stores references; the table, model and context menu are built later by run().
     */
    public TableLayoutPanel(ModifiableLocations modifiableLocations,
                            String groupName, LocationAttributeModifierConfig config,
                            DisplayLocationAttributeModifier displayAttributeModifier,
                            int column, ConfigurableLayoutSubPanel[] allPanels,
                            JTextField descriptionField,
                            JTextField additionalInfoField,
                            boolean locationsAtColumns) {

        this.modifiableLocations = modifiableLocations;
        this.groupName = groupName;
        this.config = config;
        this.displayAttributeModifier = displayAttributeModifier;
        this.column = column;
        this.allPanels = allPanels;
        this.descriptionField = descriptionField;
        this.additionalInfoField = additionalInfoField;
        this.locationsAtColumns = locationsAtColumns;
    }

    /**
     * The preferred width is that of the widest panel in the same column,
     * the height follows from the number of rows in the table.
     */
    public Dimension getPreferredSize() {
        // Before run() has built a model, the normal JPanel sizing applies.
        if (locationAttributeEditorTableModel == null)
            return super.getPreferredSize();

        // find widest panel in the same column
        int width = 0;
        // Only panels in the same column count; if none of them has a model yet, the width stays
        // 0.
        for (int i = 0; i < allPanels.length; i++) {
            if (column == allPanels[i].getColumn()) {
                int widthPanel = allPanels[i].getTotalWidthPanel();
                if (widthPanel > width)
                    width = widthPanel;
            }
        }
        // Each row adds 16 pixels to a fixed 60 for the border, header and scroll pane, so 10 rows
        // give a height of 220.
        return new Dimension(width, locationAttributeEditorTableModel.getRowCount() * 16 + 60);

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds the table once; if there are no attributes to show or the group has no locations, it
     * returns and leaves the panel empty with a null model.
     */
    public void run() {

        // get config for each list

        SingleModifiableLocationAttributeConfig[] attributeConfigs = LocationAttributeEditorUtil.removeInvisibleAttributes(config.getAttributeConfig(groupName));

        // keep only the attributes added to this panel, if any were added
        if (!attributes.isEmpty()) {
            // The array keeps its full length and leaves nulls where attributes are filtered out,
            // so the config order is kept. For example, configs [A, B, C] with attributes {C, A}
            // give [A, null, C], which compacts to [A, C].
            SingleModifiableLocationAttributeConfig[] newConfigs = new SingleModifiableLocationAttributeConfig[attributeConfigs.length];
            for (int i = 0; i < attributeConfigs.length; i++) {
                // contains() matches through AttributeDef.equals, so the order of the added
                // attributes has no effect on the table.
                if (attributes.contains(attributeConfigs[i].getAttributeDef())) {
                    newConfigs[i] = attributeConfigs[i];
                }
            }
            // finally removes all null references ..
            attributeConfigs = (SingleModifiableLocationAttributeConfig[]) ObjectArrayUtils.removeNull(newConfigs);
        }

        // This can happen when every attribute is invisible or when none of the added attributes
        // belongs to the group.
        if (attributeConfigs.length == 0) {
            log.error("No attributes defined for panel :" + title);

            return;
        }
        // create a data model and a table for the locations of the group
        Locations unsortedLocations = modifiableLocations.getLocationsForGroup(groupName);
        // A group with no locations gets no table, and no error is logged for it.
        if (unsortedLocations == null || unsortedLocations.isEmpty()) {
            return;
        }

        // enforce ordering

        Locations sortedLocations = unsortedLocations.getSorted();

        // Only the location-oriented model is passed the group's show-original-values setting.
        if (locationsAtColumns) {
            LocationOrientedTableModel locationAttributeEditorTableModel = LocationAttributeEditorUtil.createModel(this, sortedLocations,
                    attributeConfigs,
                    displayAttributeModifier.getModifiedAttributes(),
                    config.isShowOriginalValues(groupName));

            groupTable = LocationAttributeEditorUtil.createLocationOrientedTable(locationAttributeEditorTableModel,
                    config, attributeConfigs, groupName, sortedLocations, descriptionField, additionalInfoField);
            // The local variable hides the field of the same name, so the field is set explicitly
            // once the table exists.
            this.locationAttributeEditorTableModel = locationAttributeEditorTableModel;

        } else {
            // AttributeOriented
            AttributeOrientedTableModel locationAttributeEditorTableModel = LocationAttributeEditorUtil.createAttributeOrientedModel(this, sortedLocations,
                    attributeConfigs,
                    displayAttributeModifier.getModifiedAttributes());


            groupTable = LocationAttributeEditorUtil.createAttributeOrientedTable(locationAttributeEditorTableModel,
                    config, attributeConfigs, groupName, sortedLocations, descriptionField, additionalInfoField);
            this.locationAttributeEditorTableModel = locationAttributeEditorTableModel;
        }

        // The listener is added before the context menu exists; tableMouseClickedListener's null
        // check covers clicks that come in before the menu is created.
        groupTable.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));

        // body of the panel is the scroll pane, the border holds the title
        JScrollPane jScrollPane = new JScrollPane(groupTable);
        setLayout(new BorderLayout());
        add(jScrollPane, BorderLayout.CENTER);
        setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
        contextMenu = new LocationAttributeTableContextMenu();
        // The same table is passed as both arguments of init.
        contextMenu.init(groupTable, groupTable);
        contextMenu.requestFocus();
    }

    /**
     * Has an effect only if it is called before run(); duplicates are kept but do not change the
     * filtering.
     */
    public void addAttribute(AttributeDef attributeDef) {
        attributes.add(attributeDef);
    }

    public LocationAttributeModifierModel getLocationAttributeEditorTableModel() {
        return locationAttributeEditorTableModel;
    }

    /**
     * Returns null, not an empty result, when run() built no model.
     */
    public LocationAttributeEditorResults getEditorResults() {
        if (locationAttributeEditorTableModel == null)
            return null;
        else
            return locationAttributeEditorTableModel.getResults();
    }

    public boolean isEdited() {
        if (locationAttributeEditorTableModel == null)
            return false;
        else
            return locationAttributeEditorTableModel.isEdited();
    }

    public int getColumn() {
        return column;
    }

    /**
     * The sum of the model's column widths, for example 100 + 80 + 80 = 260; before run() builds a
     * model it is 0, which leaves this panel out of the column's width maximum.
     */
    public int getTotalWidthPanel() {
        if (locationAttributeEditorTableModel == null)
            return 0;

        int totalWidth = 0;
        for (int i = 0; i < locationAttributeEditorTableModel.getColumnCount(); i++) {
            totalWidth += locationAttributeEditorTableModel.getColumnWidth(i);
        }

        return totalWidth;
    }


}
