/*
 * Builds a tabbed panel with one TableLayoutSubPanel tab for each configured group that has
 * modifiable locations, and two read-only text fields below that every sub-panel shares. run()
 * must be called first, because it fills the models array that the state, edited-check and result
 * methods loop over. Results from all tab models are merged into one
 * LocationAttributeEditorResults, and commitEdits is forwarded to each added sub-panel.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeModifierMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout.ConfigurableLayoutSubPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;

public class TableLayoutMainPanel extends JPanel implements LocationAttributeModifierMainPanel {
	
	/**
	 * Stays null until createDefaultLayout runs, so calling the looping methods before run throws
	 * NullPointerException.
	 */
	private LocationAttributeModifierModel[] models = null;
	/**
	 * Holds only the sub-panels that were actually added as tabs; commitEdits walks this list.
	 */
	private final ArrayList<ConfigurableLayoutSubPanel> list = new ArrayList<>();
    private DisplayLocationAttributeModifier locationAttributeModifier;
    private final LocationAttributeModifierConfig config;
    private final FewsEnvironment environment;
    private final AttributeTimeSeries attributeTimeSeries;


    public TableLayoutMainPanel(DisplayLocationAttributeModifier locationAttributeModifier,
	    LocationAttributeModifierConfig config, FewsEnvironment environment, AttributeTimeSeries attributeTimeSeries) {
        this.locationAttributeModifier = locationAttributeModifier;
        this.config = config;
        this.environment = environment;
        this.attributeTimeSeries = attributeTimeSeries;
	}	
	
	public void setStateSelectionStartTime(long selectionStartTime) {
		for(LocationAttributeModifierModel model: models)
			model.setStateSelectionStartTime(selectionStartTime);		
	}
	
	public boolean isEdited() {
		for(LocationAttributeModifierModel model: models)
			if(model.isEdited())
				return true;
		return false;
	}

	public void run() {
        createDefaultLayout();
    }

    /**
     * Returns null when the group has no locations, and the caller then skips that group.
     */
    private TableLayoutSubPanel addPanelToTabbedPane(LocationAttributeModifierConfig config, ModifiableLocations modifiableLocations,
	    JTextField text1, JTextField text2, JTabbedPane tabbedPane, String string) {
    	boolean hasRowOrientedLocations = config.locationsAreColumnOriented(string);
    	TableLayoutSubPanel tableLayoutSubPanel = new TableLayoutSubPanel(attributeTimeSeries, modifiableLocations, string, config,
    		locationAttributeModifier, 0, null, text1, text2, hasRowOrientedLocations, environment, null);
    	// The sub-panel is built and run before the location check, so a group without locations
    	// still gets a panel, which is then dropped.
    	tableLayoutSubPanel.run();
	    Locations locations = modifiableLocations.getLocationsForGroup(string);
    	if((locations != null) && (!locations.isEmpty())) {
    		tabbedPane.addTab(string, tableLayoutSubPanel);
    		return tableLayoutSubPanel;
    	} else
    		return null;
    }
    
    private void createDefaultLayout() {
        ModifiableLocations modifiableLocations = locationAttributeModifier.getModifiableLocations();
        // Sized to the total number of groups; slots for skipped groups stay null until the
        // removeNull call below.
        models = new LocationAttributeModifierModel[config.getGroupNames().length];
        // The same two text fields go to every sub-panel and sit at the bottom of this panel.
        JTextField text1 = new JTextField(100);
        text1.setEditable(false);
        JTextField text2 = new JTextField(100);
        text2.setEditable(false);
        JTabbedPane tabbedPane = new JTabbedPane();
        
        TableLayoutSubPanel tableLayoutSubpanel;
        String[] groupNames = config.getGroupNames();
        for(int i = 0; i < groupNames.length; i++)
        {
        	tableLayoutSubpanel = addPanelToTabbedPane(config, modifiableLocations, text1, text2, tabbedPane, groupNames[i]);
        	if(tableLayoutSubpanel != null)
        	{
        		list.add(tableLayoutSubpanel);
        		models[i] = tableLayoutSubpanel.getLocationAttributeEditorTableModel();
        	}
        }
        // Applied to the sparse array before the other methods loop over models.
        models = LocationAttributeModifierModel.clasz.removeNull(models);
        	
        this.setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        JPanel bottom = new JPanel();
        bottom.setLayout(new BorderLayout());
        bottom.add(text1, BorderLayout.NORTH);
        bottom.add(text2, BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);
    }

	/**
	 * Merges the results of every tab model into a single fresh result set through
	 * LocationAttributeEditorUtil.addResults.
	 */
	public LocationAttributeEditorResults getEditorResults() {
		LocationAttributeEditorResults results = new LocationAttributeEditorResults();
		for(LocationAttributeModifierModel model: models) {
			LocationAttributeEditorUtil.addResults(results, model.getResults()); 
		}			
		return results;
	}

	public void commitEdits() {
		for(ConfigurableLayoutSubPanel configurableLayoutSubPanel: list)
			configurableLayoutSubPanel.commitEdit();
	}
}
