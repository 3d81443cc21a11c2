package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

/**
 * @see TimeSeriesModifier
 */
public class DisplayTimeSeriesModifier extends Modifier {

	/**
	 * DisplayModifiers can have multiple TimeSeriesModifiers (@see
	 * TimeSeriesSet), therefor every TimeSeriesModifier needs a TimeSeriesSet
	 * to define for which TimeSeriesSet each TimeSeriesModifier is used
	 */
	private final TimeSeriesModifier[] timeSeriesModifiers;
	/**
	 * May be null; the constructors accept it, and getTimeSeriesModifier(TimeSeriesSet)
	 * dereferences it.
	 */
	private final TimeSeriesSets timeSeriesSets; // possibly contains multiple sets

	private ModifierDescriptor modifierDescriptor;

    /**
     * Rebuilds each modifier with the new period, keeping its value, quality or transformation
     * settings. Entries of other types keep their old period. Entries are replaced in the shared
     * array, so holders of getTimeSeriesModifiers() see the new objects.
     */
    public void setPeriod(Period period){
        for (int i = 0; i < timeSeriesModifiers.length; i++) {
            TimeSeriesModifier timeSeriesModifier = timeSeriesModifiers[i];
            if(timeSeriesModifier instanceof ConstantValueTimeSeriesModifier){
                ConstantValueTimeSeriesModifier modifier = (ConstantValueTimeSeriesModifier)timeSeriesModifier;
                timeSeriesModifiers[i] = new ConstantValueTimeSeriesModifier(period,modifier.getValue());
            }else if(timeSeriesModifier instanceof QualityTimeSeriesModifier){

                QualityTimeSeriesModifier modifier = (QualityTimeSeriesModifier)timeSeriesModifier;
                timeSeriesModifiers[i] = new QualityTimeSeriesModifier(period,modifier.getQuality());

            }else if(timeSeriesModifier instanceof TransformationTimeSeriesModifier){

                TransformationTimeSeriesModifier modifier = (TransformationTimeSeriesModifier)timeSeriesModifier;
                timeSeriesModifiers[i] = new TransformationTimeSeriesModifier(period,modifier.getDelayMillis(),modifier.getMultiplier(),modifier.getDivider(), modifier.getIncrementer());
            }
        }
    }

	@Override
	public String getSummary() {
		final DisplayTimeSeriesModifierSummary summary = modifierEditorType.getDisplayTimeSeriesModifierSummary();
		// Summarises only the first modifier. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return summary.getSummary(timeSeriesModifiers[0], modifierEditorType.getName());
	}

	public DisplayTimeSeriesModifier(final ModifierDescriptor descriptor, final TimeSeriesModifier timeSeriesModifier,
			final TimeSeriesSets timeSeriesSets) {
		this(descriptor, new TimeSeriesModifier[] { timeSeriesModifier }, timeSeriesSets);
	}

	/**
	 * The array is stored as given, not copied.
	 */
	public DisplayTimeSeriesModifier(final ModifierDescriptor descriptor, final TimeSeriesModifier[] timeSeriesModifiers,
			final TimeSeriesSets timeSeriesSets) {
		super(descriptor, descriptor.getModType());

		if (timeSeriesModifiers == null) { throw new IllegalArgumentException("timeSeriesModifiers == null"); }
		this.timeSeriesModifiers = timeSeriesModifiers;

		this.timeSeriesSets = timeSeriesSets;

		modifierDescriptor = descriptor;

		if (timeSeriesSets != null) {
			// Priority equals the number of sets, e.g. 3 sets give priority 3. With null sets the
			// descriptor's priority is left unchanged.
			modifierDescriptor.setPriority(timeSeriesSets.size());
		}
	}

	public boolean hasMultipleModifiers() {
		return timeSeriesModifiers.length > 1;
	}

	/**
	 * Union of all periods: the earliest start and the latest end. For example, [10,20] and
	 * [15,30] give [10,30]. An empty array gives Period(Long.MAX_VALUE, Long.MIN_VALUE).
	 */
	@Override
	public Period getModifierPeriod() {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;

		for (int i = 0; i < timeSeriesModifiers.length; i++) {
			startTime = startTime > timeSeriesModifiers[i].getPeriod().getStartTime() ? timeSeriesModifiers[i]
					.getPeriod().getStartTime() : startTime;
			endTime = endTime < timeSeriesModifiers[i].getPeriod().getEndTime() ? timeSeriesModifiers[i].getPeriod()
					.getEndTime() : endTime;
		}

		return new Period(startTime, endTime);
	}

	/**
	 * Returns the only TimeSeriesModifier.
	 * 
	 * The method should only be used when the modifier has only one
	 * TimeSeriesModifier, detect this by using the method
	 * hasMultipleModifiers()
	 * 
	 * @see <code>{@link #hasMultipleModifiers()}</code>
	 * 
	 *      throws IllegalStateException when there are multiple
	 *      TimeSeriesModifiers
	 * @return single TimeSeriesModifier
	 */
	public TimeSeriesModifier getTimeSeriesModifier() {
		if (hasMultipleModifiers()) { throw new IllegalStateException(
				"Use this method only if there is just one modifier for the timeSeriesSets . Use method hasMultipleModifiers() to detect this !"); }
		return timeSeriesModifiers[0];
	}

	/**
	 * return all the TimeSeriesModifiers. The DiplayModifier can contain
	 * multiple TimeSeriesModifiers, when there are more then one TimeSeriesSets
	 * to which is applied.
	 * 
	 * @return all TimeSeriesModifiers
	 */
	public TimeSeriesModifier[] getTimeSeriesModifiers() {
		return timeSeriesModifiers;
	}

	/**
	 * Returns the modifiers period at index position in the
	 * TimeSeriesModifiers.
	 * 
	 * The method should only be used when the modifier has more than one
	 * TimeSeriesModifier, detect this by using the method
	 * hasMultipleModifiers()
	 * 
	 * @param index
	 *            of the modifier
	 * @return the period of the modifier at index position
	 */
	public Period getModifierPeriod(final int index) {
		if (!hasMultipleModifiers()) { throw new IllegalStateException(
				"Use this method only if there are different modifiers for the timeSeriesSets . Use method hasMultipleModifiers() to detect this !"); }
		if (index < 0 || index > timeSeriesModifiers.length - 1) { throw new IllegalArgumentException(
				"index < 0 || index > timeSeriesModifiers.length-1. Index, timeSeriesModifiers.length:" + index
						+ ", " + timeSeriesModifiers.length); }
		return timeSeriesModifiers[index].getPeriod();
	}

	/**
	 * Returns the modifier at index position in the
	 * TimeSeriesModifiers. When there is only one TimeSeriesModifier and the
	 * index is beyond it, that single modifier is returned.
	 * 
	 * @param index
	 *            of the modifier
	 * @return the modifier at index position
	 */
	public TimeSeriesModifier getTimeSeriesModifier(final int index) {
		// With exactly one modifier, any index past the end returns it. Otherwise an out-of-range
		// index, negative included, throws ArrayIndexOutOfBoundsException.
		if ((index > timeSeriesModifiers.length - 1 && timeSeriesModifiers.length == 1)) { return timeSeriesModifiers[0]; }
		return timeSeriesModifiers[index];
	}

	/**
	 * All the TimeSeriesSets have a TimeSeriesModifier. The
	 * DiplayTimeSeriesModifier can be created from more than one
	 * TimeSeriesSet(s). The selection criteria for the
	 * TimeSeriesModifiers are the parameter, module instance descriptors and
	 * qualifier set.
	 * 
	 * @param timeSeriesSet
	 *            one of the TimeSeriesSets defined in
	 *            <code>timeSeriesSets</code>.
	 * @return the TimeSeriesModifier of the specified TimeSeriesSet, or null
	 *         when none matches
	 */
	public TimeSeriesModifier getTimeSeriesModifier(final TimeSeriesSet timeSeriesSet) {
        // Matches on parameter, module instance descriptors and qualifier set, and the first
        // matching set wins.
        if (timeSeriesModifiers == null || timeSeriesModifiers.length == 0) { return null; }

		final int n = timeSeriesSets.size();
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = timeSeriesSets.get(i);
			
			if (set.getParameter().equals(timeSeriesSet.getParameter())
                    && set.getModuleInstanceDescriptors().equals(
                            timeSeriesSet.getModuleInstanceDescriptors())
                    && set.getQualifierSet().equals(timeSeriesSet.getQualifierSet())) {

                // A single modifier is shared by every set.
                if (timeSeriesModifiers.length == 1) { // only possible modifier exists
                    return timeSeriesModifiers[0];
                }

                // Index i of the matched set selects modifier i, so the modifiers must be in the
                // same order as timeSeriesSets, one per set.
                return timeSeriesModifiers[i];
            }
		}
		return null;
	}

	public ModifierDescriptor getModifierDescriptor() {
		return modifierDescriptor;
	}

	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

}
