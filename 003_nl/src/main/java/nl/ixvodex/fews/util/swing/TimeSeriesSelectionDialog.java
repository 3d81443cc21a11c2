package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

/**
 * Dialog to select which locations and/or module instances of the timeSeriesSets should be shown.
 */
public class TimeSeriesSelectionDialog extends JDisposableDialog implements TimeSeriesSelectionController
{
	private final FewsEnvironment environment;
	private LocationSelectionPanel locationPanel = null;
	private ModuleInstanceSelectionPanel moduleInstancePanel = null;
	private TimeSeriesSets timeSeriesSets = null;
	private ModuleInstanceDescriptors moduleInstanceSelection = null;
	private Locations selectedLocations = null;

	private Location defaultlocation = null;
	private ModuleInstanceDescriptor defaultModuleInstance = null;

	/**
	 * Constructor of the location selection dialog
	 *
	 * @param timeSeriesSets to show in the chart or table
	 * @param locations locations that are preselected
	 * @param descriptors ModuleInstances that are preselected
	 * @param locationMode selection mode of the locationPanel
	 * @param selectModuleInstance should show moduleInstancePanel
	 */
	public TimeSeriesSelectionDialog(JFrame owner, TimeSeriesSets timeSeriesSets, Locations locations, ModuleInstanceDescriptors descriptors,
									 boolean locationMode, boolean selectModuleInstance, boolean multiSelectLocations, final FewsEnvironment environment)
	{
		super(owner, true);
		if(timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
		this.timeSeriesSets = timeSeriesSets;
		this.environment = environment;

		final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
		// Create location panel
        final Locations initialLocations = timeSeriesSets.getLocations(environment.getSystemTime());
        // With only one location no panel is shown, and that location is returned as the
        // selection.
        if(initialLocations.size() > 1)
        {
            final int selectionMode;
             if(locationMode)
                selectionMode = 0;
             else
                selectionMode = 2;

            locationPanel = new LocationSelectionPanel(this, initialLocations, selectionMode, multiSelectLocations, true);
            locationPanel.updateSelected(locations);
        }
		else // only one so no UI selection needed
			defaultlocation = initialLocations.get(0);

		// Create module instance panel
		final ModuleInstanceDescriptors initialModuleInstanceDescriptors = timeSeriesSets.getModuleInstanceDescriptors();
		// When module instances are not selectable, all of them count as selected and no panel is
		// shown.
		if(!selectModuleInstance) // forget moduleInstance selection, just show all
			moduleInstanceSelection = initialModuleInstanceDescriptors;
		else if(initialModuleInstanceDescriptors.size() > 1)
		{
			moduleInstancePanel = new ModuleInstanceSelectionPanel(this, initialModuleInstanceDescriptors, multiSelectLocations);

			// The module instances are narrowed to the preselected locations first, and the given
			// descriptors are selected after that. This way the preselection applies to the
			// narrowed list.
			if(locationPanel != null)
			{
				// Update module instance panel to match current selected locations
				Locations props = locationPanel.getSelection();
				if(props != null) updateForSelected(props);
			}
			// Update module instance panel to match given selection
			moduleInstancePanel.select(descriptors);
		}
		else // only one so no UI selection needed
			defaultModuleInstance = initialModuleInstanceDescriptors.get(0);

		final JButtonPanel buttonPanel = new JButtonPanel(rootPane);
		buttonPanel.addOkButton(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				// Selections are read only on OK. A dimension without a panel keeps the value set
				// in the constructor.
				if(moduleInstancePanel != null) moduleInstanceSelection = moduleInstancePanel.getSelection();
				if(locationPanel != null) selectedLocations = locationPanel.getSelection();
                setVisible(false);
            }
		});
		buttonPanel.addCancelButton(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				// Cancel clears both selections, so the getters return null unless a single
				// default applies.
				selectedLocations = null;
				moduleInstanceSelection = null;
				setVisible(false);
			}
		});

        // The grid has one row per panel shown, and one row when only one panel or none is shown.
        int rowCount = locationPanel != null && moduleInstancePanel != null ? 2 : 1;
        final GridLayout gridLayout = new GridLayout(rowCount, 0);
        gridLayout.setVgap(5);
        JPanel topPanel = new JPanel(gridLayout);
        if(locationPanel != null) {
            topPanel.add(locationPanel);
        }
        if(moduleInstancePanel != null) {
            topPanel.add(moduleInstancePanel);
        }
        contentPane.add(topPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Closing the window only hides the dialog, so the getters stay usable afterwards. Unlike
		// Cancel, it does not clear the selections.
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// The title lists the parameter ids, e.g. "Select to show H, Q".
		setTitle(getTitle(timeSeriesSets.getParameters()));

		pack();
		WindowUtils.centerToOwner(this);
	}

	private static String getTitle(Parameters properties)
	{
		final StringBuilder builder = new StringBuilder("Select to show ");
		for(int i = 0, size = properties.size(); i < size; i++)
		{
			builder.append(properties.get(i).getId());
			if(i < size - 1) builder.append(", ");
		}
		return builder.toString();
	}

	/**
	 * Update the moduleInstancePanel to only contain moduleInstances for the time series set of the specified locations.
	 * 
	 * @param locations to filter current timeSeriesSets
	 */
	public void updateForSelected(Locations locations)
	{
		if (moduleInstancePanel == null) return;
		// Any change clears the stored module instance selection until OK reads it again.
		moduleInstanceSelection = null;
		if(locations == null) return;
		final TimeSeriesSets subSets = timeSeriesSets.createTimeSeriesSetPerLocation(locations, environment.getSystemTime());
		moduleInstancePanel.updateSelectable(subSets.getModuleInstanceDescriptors());
	}

	/**
	 * Update the location panel to only contain the subset of locations included in timeSeriesSets for the specified moduleInstance.
	 *
	 * @param descriptors to filter current moduleInstances
	 */
	public void updateForSelected(ModuleInstanceDescriptors descriptors)
	{
		if (locationPanel == null) return;
		// Any change clears the stored location selection until OK reads it again.
		selectedLocations = null;
		if(descriptors == null) return;
		final TimeSeriesSets subSets = timeSeriesSets.extractSubSets(descriptors);
		locationPanel.updateSelectable(subSets.getLocations(environment.getSystemTime()));
	}

	/**
	 * Return the current location selection
	 *
	 * @return selected locations
	 */
	public Locations getSelectedLocations() {
		// A single-location set always returns that location, even after Cancel.
		return defaultlocation != null ? defaultlocation : selectedLocations;
	}

    /**
	 * Return the current moduleInstance selection
	 * 
	 * @return selected moduleInstances
	 */
	public ModuleInstanceDescriptors getModuleInstanceSelection()
	{

		// A single module instance is always returned, even after Cancel.
		return defaultModuleInstance != null ? defaultModuleInstance : moduleInstanceSelection;
	}
}
