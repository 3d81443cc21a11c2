/*
 * Wraps one or more time series modifiers together with the time series sets they apply to, so the
 * display can treat them as one modifier. When there are several modifiers, getTimeSeriesModifier
 * reads modifier i for set i; with one modifier, that modifier serves every set. setPeriod
 * rebuilds the modifiers for a new period. getSummary builds its text through a summary object
 * found by reflection on the editor type's class. loadTimeSeriesSetsOutsideTopologyNode can load,
 * once, all sets of the descriptor and widen the modifier array to match them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

public class DisplayTimeSeriesModifier extends Modifier implements LocationsModifier, None {
	/**
	 * Shared empty instance, built by the private constructor; isNone recognises it by identity.
	 */
	public static final DisplayTimeSeriesModifier NONE = new DisplayTimeSeriesModifier();
	/**
	 * Either a single modifier for all sets or one modifier per entry of timeSeriesSets, matched
	 * by index.
	 */
	private TimeSeriesModifier[] timeSeriesModifiers;
	private TimeSeriesSets timeSeriesSets;
	/**
	 * Defaults to true, so loadTimeSeriesSetsOutsideTopologyNode does nothing until this is set to
	 * false.
	 */
	private boolean loadedTimeSeriesSetsOutSideSegment = true;
	private final ModifierDescriptor modifierDescriptor;
	/**
	 * Filled lazily by getSummary and then reused on later calls.
	 */
	private DisplayTimeSeriesModifierSummary displayTimeSeriesModifierSummary = null;

	@Override
	public Locations getLocations() {
		return timeSeriesSets.getLocations();
	}

	public void setLoadedTimeSeriesSetsOutSideSegment(boolean loadedTimeSeriesSetsOutSideSegment) {
		this.loadedTimeSeriesSetsOutSideSegment = loadedTimeSeriesSetsOutSideSegment;
	}

	/**
	 * Rebuilds constant value, quality and transformation modifiers with the new period, keeping
	 * their value, quality or delay, multiplier, divider and incrementer. Other modifier types
	 * stay as they are. Slots are replaced inside the existing array, so an array obtained earlier
	 * from getTimeSeriesModifiers shows the new modifiers.
	 */
	public void setPeriod(Period period) {
		TimeSeriesModifier mod;
		for (int i = 0; i < timeSeriesModifiers.length; i++) {
			mod = timeSeriesModifiers[i];
			if (mod instanceof ConstantValueTimeSeriesModifier) {
				ConstantValueTimeSeriesModifier cvtsm = (ConstantValueTimeSeriesModifier) mod;
				timeSeriesModifiers[i] = new ConstantValueTimeSeriesModifier(period, cvtsm.getValue());
			} else if (mod instanceof QualityTimeSeriesModifier) {
				QualityTimeSeriesModifier qtsm = (QualityTimeSeriesModifier) mod;
				timeSeriesModifiers[i] = new QualityTimeSeriesModifier(period, qtsm.getQuality());
			} else if (mod instanceof TransformationTimeSeriesModifier) {
				TransformationTimeSeriesModifier ttsm = (TransformationTimeSeriesModifier) mod;
				timeSeriesModifiers[i] = new TransformationTimeSeriesModifier(period, ttsm.getDelayMillis(), ttsm.getMultiplier(), ttsm.getDivider(), ttsm.getIncrementer());
			}
		}
	}

	public String getSummary() {
		// Get summary from the modifierEditorType class
		if (displayTimeSeriesModifierSummary == null) {
			try {
				// Loads the class named by the editor type and takes its static final fields of
				// the summary type; the first one found is used, or NONE when the class has none.
				DisplayTimeSeriesModifierSummary[] displayTimeSeriesModifierSummaries = ClassUtils.getStaticFinalFieldValues(Class.forName(modifierEditorType.getClassName()), DisplayTimeSeriesModifierSummary.class);
				displayTimeSeriesModifierSummary = displayTimeSeriesModifierSummaries.length == 0 ? DisplayTimeSeriesModifierSummary.NONE : displayTimeSeriesModifierSummaries[0];
			} catch (ClassNotFoundException e) {
				// Nothing is cached here, so the next call tries the class lookup again.
				return null;
			}
		}
		if (displayTimeSeriesModifierSummary == null)
			return null;
		// Only the first modifier is summarised, even when there are several.
		Locations locations = timeSeriesSets.getLocations();
		Parameters parameters = timeSeriesSets.getParameters();
		// With one parameter and one location the result reads like "H Loc1 : <summary>".
		if (locations.size() == 1 && parameters.size() == 1)
			// prefix parameter and location name when there is only 1 location and 1 parameter
			return parameters.get(0).getShortName() + " " + locations.get(0).getShortName() + " : " + displayTimeSeriesModifierSummary.getSummary(timeSeriesModifiers[0], modifierEditorType);
		else
			return displayTimeSeriesModifierSummary.getSummary(timeSeriesModifiers[0], modifierEditorType);
	}

	public DisplayTimeSeriesModifier(final ModifierDescriptor modifierDescriptor,
	                          final ModifierType type,
	                          final TimeSeriesModifier tsm,
	                          final TimeSeriesSets timeSeriesSets) {
		// Wraps the single modifier in a one-element array, which makes it apply to every set.
		this(modifierDescriptor, type, new TimeSeriesModifier[]{tsm}, timeSeriesSets);
	}

	public DisplayTimeSeriesModifier(final ModifierDescriptor modifierDescriptor,
	                          final ModifierType type,
	                          final TimeSeriesModifier[] timeSeriesModifiers,
	                          final TimeSeriesSets timeSeriesSets) {
		super(modifierDescriptor, type);
		// Only the modifier array is checked; timeSeriesSets is stored as given.
		if (timeSeriesModifiers == null)
			throw new IllegalArgumentException("timeSeriesModifiers == null");
		this.timeSeriesModifiers = timeSeriesModifiers;
		this.timeSeriesSets = timeSeriesSets;
		this.modifierDescriptor = modifierDescriptor;
	}

	/**
	 * Used only for NONE: no modifiers, no sets and no descriptor of its own.
	 */
	private DisplayTimeSeriesModifier() {
		super(ModifierDescriptor.NONE, ModifierEditorType.NONE);
		timeSeriesModifiers = new TimeSeriesModifier[0];
		timeSeriesSets = null;
		modifierDescriptor = null;
	}

	public boolean hasMultipleModifiers() {
		return timeSeriesModifiers.length > 1;
	}

	/**
	 * Spans from the earliest start to the latest end over all modifiers; for example, periods
	 * [10,20] and [5,15] give [5,20].
	 */
	public Period getModifierPeriod() {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (TimeSeriesModifier modifier : timeSeriesModifiers) {
			startTime = startTime > modifier.getPeriod().getStartTime() ? modifier.getPeriod().getStartTime() :
					startTime;
			endTime = endTime < modifier.getPeriod().getEndTime() ? modifier.getPeriod().getEndTime() : endTime;
		}
		return new Period(startTime, endTime);
	}

	public TimeSeriesModifier getFirstTimeSeriesModifier() {
		return timeSeriesModifiers[0];
	}

	public TimeSeriesModifier[] getTimeSeriesModifiers() {
		return timeSeriesModifiers;
	}

	public Period getModifierPeriod(final int i) {
		// Accepts indexes 0 to length-1; with three modifiers, index 3 is rejected.
		if (i < 0 || i > timeSeriesModifiers.length - 1)
			throw new IllegalArgumentException("index < 0 || index > timeSeriesModifiers.length-1. Index, timeSeriesModifiers.length:" + i + ", " + timeSeriesModifiers.length);
		return timeSeriesModifiers[i].getPeriod();
	}

	public TimeSeriesModifier getTimeSeriesModifier(final TimeSeriesSet tss, final EnsembleMember ensembleMember) {
		// Returns the modifier of the first matching time series set

		if (timeSeriesModifiers == null || timeSeriesModifiers.length == 0) {
			// no modifiers
			return null;
		} else {

			// Each set is compared with tss in order, and the first set that passes every check
			// decides the result.
			final int size = timeSeriesSets.size();
			for (int i = 0; i < size; i++) {
				final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
				// For an existing modifier whose editor type is per ensemble member, a set is only
				// a candidate when its ensemble selection holds exactly that member.
				if (!isNewModifier() && modifierEditorType instanceof TimeSeriesModifierEditorType &&
				   ((TimeSeriesModifierEditorType) modifierEditorType).isPerEnsembleMember()) {
					final Ensemble ensemble = timeSeriesSet.getEnsembleSelection().toEnsemble(timeSeriesSet.getEnsembleSelection().getEnsembleId());
					// A selection holding other than one member makes the per-member match
					// ambiguous, so it fails with a RuntimeException instead of choosing one.
					if (ensemble.size() != 1)
						throw new RuntimeException("The option per ensembleMember is only allowed when there is only 1 member in the ensembleselection!");
					if (!ensembleMember.equals(ensemble.get(0)))
						continue;
				}
				// The parameter, the module instance descriptors, the qualifiers, the location
				// relation and the original locations must all match before a set counts.
				if (!timeSeriesSet.getParameter().fastEquals(tss.getParameter()))
					continue;
				if (!((Object) timeSeriesSet.getModuleInstanceDescriptors()).equals(tss.getModuleInstanceDescriptors()))
					continue;
				if (!timeSeriesSet.getQualifierSet().fastEquals(tss.getQualifierSet()))
					continue;
				// Location relations are compared by reference, not with equals.
				if (timeSeriesSet.getLocationRelation() != tss.getLocationRelation())
					continue;
				if (((Object) timeSeriesSet.getOriginalLocations()).equals(tss.getOriginalLocations())) {
					// With one modifier it is shared by all sets; otherwise the index of the
					// matching set selects the modifier.
					return timeSeriesModifiers.length == 1 ? timeSeriesModifiers[0] : timeSeriesModifiers[i];
				}
			}
			return null;
		}
	}

	public ModifierDescriptor getModifierDescriptor() {
		return modifierDescriptor;
	}

	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	public void loadTimeSeriesSetsOutsideTopologyNode(final DataStore dataStore, final RegionConfig regionConfig) {
		// Runs at most once: the flag is set to true after a load that does not throw.
		if (!loadedTimeSeriesSetsOutSideSegment) {
			try {
				final TimeSeriesSets allTimeSeriesSetsForModifierDescriptor = ModifiersUtil.getAllTimeSeriesSetsForDescriptor(modifierDescriptor);
				// Replaces the sets only when the descriptor yields a non-empty result of a
				// different size. For example, 2 shown sets and 5 found sets give a modifier array
				// of 5.
				if (!allTimeSeriesSetsForModifierDescriptor.isEmpty() && allTimeSeriesSetsForModifierDescriptor.size() != timeSeriesSets.size()) {
					// replace the timeSeriesSets with all timeSeriesSets for the modifier descriptor
					// and reset the modifiers...
					timeSeriesSets = allTimeSeriesSetsForModifierDescriptor;
					// Every slot gets the same first modifier instance, so index lookups stay in
					// range for the larger set list.
					final TimeSeriesModifier temp = timeSeriesModifiers[0];
					timeSeriesModifiers = new TimeSeriesModifier[timeSeriesSets.size()];
					for (int i = 0; i < timeSeriesModifiers.length; i++) {
						timeSeriesModifiers[i] = temp;
					}
				}
			} catch (DataStoreException e) {
				// The checked data store failure is rethrown unchecked; in that case the flag
				// stays false.
				throw new RuntimeException(e);
			}
			loadedTimeSeriesSetsOutSideSegment = true;
		}
	}

	@Override
	public boolean isNone() {
		// Compared by identity, so only the shared NONE instance counts as none.
		return this == NONE;
	}
}
