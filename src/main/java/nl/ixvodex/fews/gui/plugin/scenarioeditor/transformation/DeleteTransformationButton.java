/*
 * Image button that deletes the transformation of one location when clicked. Each click removes it
 * from the transformation manager, then has the owning details panel drop it, update its
 * descriptions and refresh. The panel, location and manager are fixed at construction, so each
 * button serves a single location.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

import org.apache.log4j.Logger;

public class DeleteTransformationButton extends ImageButton implements
		ActionListener {

	private static Logger log = Logger.getLogger(DeleteTransformationButton.class);
	
	private TransformationManager transformationManager;
	private LocationDetailsPanel myParentPanel;
	private TransformationLocationInfo myLocation;

	private static final long serialVersionUID = 1L;

	public DeleteTransformationButton(LocationDetailsPanel theParentPanel,
			ImageIcon delIcon, ImageIcon rolloverIcon,
			ImageIcon delPressedIcon, TransformationLocationInfo theLocation,
			TransformationManager transformationManager) {
		// The label text comes from the dialog's message bundle under the key
		// ScenarioEditorDialog.Del.
		super(	null, 
				delIcon, 
				rolloverIcon, 
				delPressedIcon, 
				ScenarioEditorDialog.MESSAGES.getString( "ScenarioEditorDialog.Del" ) );
		myParentPanel = theParentPanel;
		this.myLocation = theLocation;
		this.transformationManager = transformationManager;
		// The button listens to itself, so a click reaches actionPerformed without outside wiring.
		addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The guard keeps the message string from being built when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Deleting transformation for location: " + this.myLocation.getAddedLocation().getVariable());
		}
		// The manager is updated first, and only then does the panel remove, redescribe and
		// refresh.
		this.transformationManager.removeTransformation(this.myLocation);
		this.myParentPanel.removeTransformation(this.myLocation);
		this.myParentPanel.updateDescriptions(myLocation);
		this.myParentPanel.refresh();
	}
}
