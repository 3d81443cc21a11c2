/*
 * Builds a tabbed editor for location attribute modifiers, with one tab for each configured group
 * that has locations and two shared read-only text fields below the tabs. run must be called
 * before isEdited or getEditorResults, because it fills the models array those methods walk. For
 * each group, a group panel is created and run, and its table model is kept only when the group's
 * locations are non-empty. Edit state and editor results are then combined across the kept models.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeModifierMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.ObjectArrayUtils;

public class TableLayoutPanel extends JPanel implements LocationAttributeModifierMainPanel {

    /**
     * One model per shown tab. It stays null until run, then is compacted so it holds no null
     * entries and may be shorter than the group-name array.
     */
    private LocationAttributeModifierModel[] models = null;
    private DisplayLocationAttributeModifier locationAttributeModifier = null;
    private LocationAttributeModifierConfig config;

    public TableLayoutPanel(DisplayLocationAttributeModifier locationAttributeModifier, LocationAttributeModifierConfig config) {
        this.locationAttributeModifier = locationAttributeModifier;
        this.config = config;
    }

    /**
     * Returns at the first model that reports an edit. For example, with three tabs where only the
     * second was changed, it returns true at i = 1 without asking the third.
     */
    public boolean isEdited() {
        for (int i = 0; i < models.length; i++) {
            if (models[i].isEdited()) {
                return true;
            }
        }

        return false;
    }

    public void run() {
        createDefaultLayout();
    }

    /**
     * The panel is created and run before the locations are checked, so a panel is built even for
     * a group that ends up with no tab. In that case null is returned, which the caller stores and
     * later strips out.
     */
    private LocationAttributeModifierModel addPanelToTabbedPane(LocationAttributeModifierConfig config,
                                                                ModifiableLocations modifiableLocations,
                                                                JTextField descriptionField,
                                                                JTextField additionalInfoField,
                                                                JTabbedPane tabbedPane,
                                                                String groupName) {
        boolean locationsAreColumnOriented = config.locationsAreColumnOriented(groupName);

        // The same two text fields are passed to every group panel, so all tabs share the
        // description area at the bottom.
        nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.TableLayoutPanel panel = new nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.TableLayoutPanel(
                modifiableLocations, groupName, config, locationAttributeModifier, 0, null, descriptionField, additionalInfoField, locationsAreColumnOriented
        );
        panel.run();
        Locations locations = modifiableLocations.getLocationsForGroup(groupName);
        // A null location set and an empty one both skip the tab.
        if (locations != null && !locations.isEmpty()) {
            tabbedPane.addTab(groupName, panel);
            return panel.getLocationAttributeEditorTableModel();
        } else {
            return null;
        }
    }

    private void createDefaultLayout() {
        ModifiableLocations modifiableLocations = locationAttributeModifier.getModifiableLocations();
        // Sized to the full group count so the slot index matches the group index during the loop;
        // removeNull shrinks it afterwards.
        models = new LocationAttributeModifierModel[config.getGroupNames().length];


        // Both fields are 100 columns wide and cannot be edited by the user.
        JTextField descriptionField = new JTextField(100);
        descriptionField.setEditable(false);
        JTextField additionalInfoField = new JTextField(100);
        additionalInfoField.setEditable(false);

        JTabbedPane tabbedPane = new JTabbedPane();

        String[] groups = config.getGroupNames();
        //if there is only 1 group, we still create a tabbed pane (with only 1 tab)
        int groupsSize = groups.length;
        for (int i = 0; i < groupsSize; i++) {
            String groupName = groups[i];
            LocationAttributeModifierModel locationAttributeEditorTableModel = addPanelToTabbedPane(
                    config, modifiableLocations, descriptionField, additionalInfoField, tabbedPane, groupName
            );
            models[i] = locationAttributeEditorTableModel;
        }

        // Drops the slots of groups that got no tab. For example, groups A, B, C with B empty give
        // [mA, null, mC], which becomes [mA, mC].
        models = (LocationAttributeModifierModel[]) ObjectArrayUtils.removeNull(models);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);

        // The description field goes above the additional-info field, and both sit under the tabs.
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.add(descriptionField, BorderLayout.NORTH);
        textPanel.add(additionalInfoField, BorderLayout.SOUTH);

        add(textPanel, BorderLayout.SOUTH);
    }

    @Override
    public EditorResults getEditorResults() {
        // Merges each group's results into one object in tab order through
        // LocationAttributeEditorUtil.addResults.
        LocationAttributeEditorResults allResults = new LocationAttributeEditorResults();
        for (int i = 0; i < models.length; i++) {
            LocationAttributeEditorResults groupResults = models[i].getResults();
            LocationAttributeEditorUtil.addResults(allResults, groupResults);
        }
        return allResults;
    }

}
