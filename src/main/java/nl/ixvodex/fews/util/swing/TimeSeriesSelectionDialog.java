/*
 * Modal dialog that lets the user choose locations and module instances from a group of time
 * series sets. A list panel is built for a kind only when it has more than one entry; a single
 * entry becomes a default that the getters return instead. Each panel gets the dialog as its
 * controller, so a selection in one list narrows the other through extractSubSets and clears the
 * other's stored selection. OK copies the panel selections into fields, Cancel nulls them, and
 * callers read the getters once the dialog has hidden.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

/**
 * Dialog with selectable locations and/or module
 * 
 */
public class TimeSeriesSelectionDialog extends JDialog implements TimeSeriesSelectionController {
	private LocationSelectionPanel locationPanel = null;
	private ModuleInstanceSelectionPanel moduleInstancePanel = null;
	private TimeSeriesSets timeSeriesSets = null;
	private ModuleInstanceDescriptors moduleInstanceSelection = null;
	private Locations selectedLocations = null;
	private Location defaultlocation = null;
	private ModuleInstanceDescriptor defaultModuleInstance = null;

	/**
	 * Same as the full constructor with selectAll set to true.
	 */
	public TimeSeriesSelectionDialog(JFrame owner, String dialogTitle, TimeSeriesSets timeSeriesSets,
		boolean singleLocationSelection, boolean showModuleInstanceSelection){
		this(owner, dialogTitle, timeSeriesSets, singleLocationSelection, showModuleInstanceSelection, true);
	}
	public TimeSeriesSelectionDialog(JFrame owner,
	                                 String dialogTitle,
	                                 TimeSeriesSets timeSeriesSets,
	                                 boolean singleLocationSelection,
	                                 boolean showModuleInstanceSelection,
	                                 boolean selectAll) {
		// Modal, so setVisible(true) blocks the caller until OK, Cancel or closing hides the
		// dialog.
		super(owner, true);
		if (dialogTitle == null) throw new IllegalArgumentException("parameterName == null");
		if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
		this.timeSeriesSets = timeSeriesSets;

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		Locations locations = timeSeriesSets.getLocations();
		// One location gets no list: it is kept as defaultlocation and always returned by
		// getSelectedLocations.
		if (locations.size() > 1) {
			final int selectionMode;
			if (singleLocationSelection){
				selectionMode = ListSelectionModel.SINGLE_SELECTION;
			}else{
				selectionMode =
					ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
			}
			locationPanel = new LocationSelectionPanel(this,
			                                           locations,
				selectionMode, selectAll, true);
		} else {
			defaultlocation = locations.get(0);
		}

		ModuleInstanceDescriptors list = timeSeriesSets.getModuleInstanceDescriptors();
		// With module selection hidden, every module instance counts as selected.
		if (!showModuleInstanceSelection) {
			moduleInstanceSelection = list;
		} else if (list.size() > 1) {
			moduleInstancePanel = new ModuleInstanceSelectionPanel(this,
			                                                       list, selectAll);
		} else {
			defaultModuleInstance = list.get(0);
		}

		JButtonPanel buttonPanel = new JButtonPanel(rootPane);

		buttonPanel.addOkButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Panel selection wins; with no panel and no default the full list is used; with a
				// default the field is left alone, since the getter returns the default.
				if (moduleInstancePanel != null) moduleInstanceSelection = moduleInstancePanel.getSelection();
				else if (defaultModuleInstance == null) moduleInstanceSelection = TimeSeriesSelectionDialog.this.timeSeriesSets.getModuleInstanceDescriptors();
				if (locationPanel != null) selectedLocations = locationPanel.getSelection();
				setVisible(false);
			}
		});

		buttonPanel.addCancelButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Defaults are still returned after Cancel, because the getters check them before
				// these fields.
				selectedLocations = null;
				moduleInstanceSelection = null;
				setVisible(false);
			}
		});

		// Two rows only when both lists are shown; with one list it fills the single row.
		int numRows = 1;
		if (locationPanel != null && moduleInstancePanel != null)
			numRows = 2;

		GridLayout gridLayout = new GridLayout(numRows, 0);
		gridLayout.setVgap(5);
		JPanel listPanel = new JPanel(gridLayout);
		if (locationPanel != null)
			listPanel.add(locationPanel);
		if (moduleInstancePanel != null)
			listPanel.add(moduleInstancePanel);

		contentPane.add(listPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Closing the window hides it without running either button listener, so the fields keep
		// their previous values.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		WindowUtils.changeToToolWindow(this);
		pack();
		setTitle(dialogTitle);
		WindowUtils.centerToOwner(this);
	}

	@Override
	public void updateForSelected(Locations locations) {
		// With no module list there is nothing to narrow.
		if (moduleInstancePanel == null)
			return;
		// The earlier module selection no longer matches the narrowed list, so it is dropped until
		// OK reads the panel again.
		moduleInstanceSelection = null;
		TimeSeriesSets timeSeriesSets =
			this.timeSeriesSets.extractSubSets(locations);
		moduleInstancePanel.updateSelectable(timeSeriesSets.getModuleInstanceDescriptors());
	}

	@Override
	public void updateForSelected(
		ModuleInstanceDescriptors moduleInstanceList) {
		// With no location list there is nothing to narrow.
		if (locationPanel == null)
			return;
		selectedLocations = null;
		TimeSeriesSets timeSeriesSets =
			this.timeSeriesSets.extractSubSets(moduleInstanceList);
		locationPanel.updateSelectable(timeSeriesSets.getLocations());
	}

	public Locations getSelectedLocations() {
		// A single location comes back as a one-element list.
		if (defaultlocation != null) return defaultlocation.asList();
		return selectedLocations;
	}

	public ModuleInstanceDescriptors getModuleInstanceSelection() {
		// A single module instance comes back as a one-element list; otherwise null after Cancel.
		if (defaultModuleInstance != null) return defaultModuleInstance.asList();
		return moduleInstanceSelection;
	}
}
