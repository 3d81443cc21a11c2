package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

/**
 * GUI component to search locations for a transformation
 *
 */
public class SearchLocationsButton extends ImageButton implements ActionListener {
    
    private TransformationDialog myTransformationDialog;
    private ScenarioEditorDialog myScenEditor;
    private List<TransformationLocationInfo> myLocations;

	private static final long serialVersionUID = 1L;
       
    /**
     * Constructor
     * @param theTransformationDialog Transformation dialog this button resides on
     * @param theScenEditor Scenario manager controlling the creation and values of the transformation template
     * @param searchIcon Icon to display on this button
     * @param locationList All possible locations for this transformation
     */
    public SearchLocationsButton(TransformationDialog theTransformationDialog, ScenarioEditorDialog theScenEditor, ImageIcon searchIcon, List<TransformationLocationInfo> locationList){
        // Only the icon and the tooltip text from the message bundle are passed; the other
        // ImageButton arguments are null.
        super(null,searchIcon,null,null,ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.tooltip.Search"));
        myTransformationDialog = theTransformationDialog;
        myScenEditor = theScenEditor;
        myLocations = locationList;
        
        // The button is its own listener, so every click runs addTransformation and opens a new
        // search dialog.
        this.addActionListener(this);
        
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        addTransformation();
    }
    
    /**
     * Display the search transformation dialog box
     *
     */
    private void addTransformation() {
        
        // A new SearchDialog is built on each click from the current myLocations, so a list set
        // through setLocations is used on the next click.
        SearchDialog theEditor = new SearchDialog(myScenEditor, myTransformationDialog, myLocations);
        theEditor.pack();
        // pack lays out the dialog first; the fixed 850x600 size then replaces the packed size.
        theEditor.setSize(new Dimension(850,600));
        theEditor.setLocationRelativeTo(myScenEditor.getView());
        theEditor.validate();
        theEditor.setVisible(true);
    }
    
    /**
     * @param locationList Locations to set for this transformation
     */
    public void setLocations(List<TransformationLocationInfo> locationList) {
        // Only dialogs opened after this call see the new list; a dialog already open keeps the
        // list it was built with.
        myLocations = locationList;
    }
}
