package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersCreationUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.WindowUtils;

/**
 * Turns a time series edit into one or more stored time series modifiers. add splits the edited
 * sets per location at systemTime and removes duplicates. One set with one modifier goes through a
 * merge call, whose new descriptor getOverrulingDescriptor then returns. Any other case stores one
 * modifier per unique set. Failures show an error dialog, but add still returns true.
 */
public class DisplayTimeSeriesModifierStorage implements EditorResultStorage {
	private final DataStore dataStore;
	private final RegionConfig regionConfig;
	private final boolean displayUnitsUsed;
	private final boolean applyToEverySingleLocation;
	private final long systemTime;
	/**
	 * Stays null until the single-set path of add runs. The multi-set path does not change it.
	 */
	private ModifierDescriptor newModifierDescriptor = null;

	public DisplayTimeSeriesModifierStorage(DataStore dataStore, RegionConfig regionConfig, boolean displayUnitsUsed, long systemTime, boolean applyToEverySingleLocation) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.displayUnitsUsed = displayUnitsUsed;
		this.applyToEverySingleLocation = applyToEverySingleLocation;
		this.systemTime=systemTime;

	}

	@Override
	public void postProcess(Modifier modifier, EditorResults results, Set<ModifierDescriptor> overruledDescriptors) {
	}

	@Override
	public boolean isApplyToEverySingleLocation() {
		return applyToEverySingleLocation;
	}

	@Override
	public ModifierDescriptor getOverrulingDescriptor() {
		return newModifierDescriptor;
	}

	@Override
	public boolean add(Modifier modifier, EditorResult result, ModifierDescriptor descriptor) {

		final TimeSeriesEditorResult timeSeriesResults = (TimeSeriesEditorResult) result;
        TimeSeriesSets perLocation = timeSeriesResults.getTimeSeriesSets().createTimeSeriesSetPerLocation(systemTime);

		// Duplicates are found with contains, so equality is whatever TimeSeriesSet.equals
		// defines. For example, per-location sets A, B, A leave A, B.
		ArrayList<TimeSeriesSet> unique= new ArrayList<>();
		for (int i = 0; i < perLocation.size(); i++) {
			TimeSeriesSet set=perLocation.get(i);
			if (!unique.contains(set)) {
				unique.add(set);
			}
        }
		TimeSeriesSets sets=new TimeSeriesSets(unique);
		if(sets.size() == 1 && timeSeriesResults.getTimeSeriesModifiers().length==1){
			
			newModifierDescriptor=ModifiersCreationUtil.addAndMergeSingleTimeSeriesModifier(descriptor, timeSeriesResults.getTimeSeriesModifier(0), sets.get(0), dataStore, regionConfig,  displayUnitsUsed);
			// A null descriptor means the merge did not produce a modifier. The dialog is shown,
			// but add still returns true.
			if (newModifierDescriptor == null) {
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("Error.createModifier"),"ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
			}
			return true;
		}
			
		for (int i = 0; i < sets.size(); i++) {
			final TimeSeriesSet timeSeriesSet= sets.get(i);
			final TimeSeriesSets setArray=new TimeSeriesSets(timeSeriesSet);
			// Unique set i is paired with modifier i, so the modifier array is read by the same
			// index as the deduplicated sets. A failure shows a dialog, and the loop goes on with
			// the next set.
			if (!ModifiersCreationUtil.addTimeSeriesModifier(descriptor, timeSeriesResults.getTimeSeriesModifier(i), setArray, dataStore, regionConfig,  displayUnitsUsed)) {
					JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("Error.createModifier"),"ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
			}
        }
		return true;
	}
}
