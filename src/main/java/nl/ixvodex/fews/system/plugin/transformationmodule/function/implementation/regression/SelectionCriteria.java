/*
 * Holds event-selection rules read from configuration: an optional period, a threshold, a tag list
 * and a travel-time period. isValidEvent tests each CorrelationEvent against these rules.
 * Construction goes only through createFromCastor, which rejects a null configuration. A missing
 * section leaves its field at a default that skips that test: a null period, a NaN threshold or an
 * empty tag list. Tests run in the order period, threshold, tags. The first failure rejects the
 * event, and the tag test alone decides the result once it is reached.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.SelectionPeriodComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexTypeChoice;
import nl.ixvodex.fews.castor.SelectionThresholdComplexType;
import nl.ixvodex.fews.castor.types.OperatorType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;

public class SelectionCriteria
	{

	private Period period = null;
	private boolean periodInside;

	private float threshold = Float.NaN;
	private boolean thresholdAbove;

	private ArrayList<String> selectedTags = new ArrayList<String>();
	private boolean tagsInclude;
	private OperatorType tagOperator;

	private RelativePeriod travelTimePeriod;

	private SelectionCriteria(SelectionCriteriaComplexType criteria, ConfigFile configFile) throws Exception
	{
        // Period
        SelectionPeriodComplexType selectionPeriodComplexType = criteria.getPeriod();
        if (selectionPeriodComplexType != null) {
			// Both bounds are built from separate date and time fields, read in GMT.
			period = new Period(
				CastorUtils.getDateTime(selectionPeriodComplexType.getStartDate(), selectionPeriodComplexType.getStartTime(), TimeZoneUtils.GMT),
				CastorUtils.getDateTime(selectionPeriodComplexType.getEndDate(), selectionPeriodComplexType.getEndTime(), TimeZoneUtils.GMT));
			periodInside = selectionPeriodComplexType.getSelectInsidePeriod();
		}
		// Threshold
		SelectionThresholdComplexType selectionThresholdComplexType = criteria.getThresholds();
		if (selectionThresholdComplexType != null) {
			threshold = selectionThresholdComplexType.getThresholdLimit();
			thresholdAbove = selectionThresholdComplexType.getSelectAboveLimit();
		}
        // Tags
		SelectionTagsComplexType selectionTagsComplexType = criteria.getTags();
		if (selectionTagsComplexType != null) {
			String[] tagArray = selectionTagsComplexType.getTag();
			Collections.addAll(selectedTags, tagArray);
			SelectionTagsComplexTypeChoice selectionTagsComplexTypeChoice = selectionTagsComplexType.getSelectionTagsComplexTypeChoice();
			// When the include choice is present, tagOperator stays null, and isValidEvent uses
			// that null to send the event to checkWithInclude.
			if (selectionTagsComplexTypeChoice.hasInclude()) {
				tagsInclude = selectionTagsComplexTypeChoice.getInclude();
			} else {
				tagOperator = selectionTagsComplexTypeChoice.getOperator();
			}
		}
        // Travel Times
		RelativePeriodComplexType relativePeriodComplexType = criteria.getTravelTimes();
		if (relativePeriodComplexType != null) {
			travelTimePeriod = CastorUtils.createRelativePeriodFromCastor( relativePeriodComplexType, "travelTimes", configFile);
		}
	}

	public static SelectionCriteria createFromCastor(SelectionCriteriaComplexType castor, ConfigFile configFile)
		throws Exception
	{
		if (castor == null) throw new IllegalArgumentException("castor == null");
		SelectionCriteria selectionCriteria = new SelectionCriteria( castor, configFile);
		return selectionCriteria;
	}

	public boolean isValidEvent(final CorrelationEvent event)
	{
		if (event == null) {
			return false;
		}

		// period in or out
		if (period != null) {
			if (periodInside && !period.contains(event.getTime())) {
				return false;
			}
			if (!periodInside && period.contains(event.getTime())) {
				return false;
			}
		}

		// threshold limit
		if (!Float.isNaN(threshold) ) {
			float value = event.getValue();
			// A value equal to the limit counts as above. With a limit of 5, a value of 5 passes
			// when selecting above and fails when selecting below.
			if (thresholdAbove && value < threshold) {
				return false;
			}
			if (!thresholdAbove && value >= threshold) {
				return false;
			}
		}

		// tags
		if (selectedTags.size() > 0) {
			// Both tag checks call retainAll on this list, so it is changed in place.
			List<String> eventTags = event.getTags();

			if (tagOperator == null) { // Include
				return checkWithInclude(eventTags);
			} else { // OperatorType
				return checkWithOperator(eventTags);
			}
		}

		return true;
	}

	private boolean checkWithOperator(final List<String> eventTags) {
	    // After pruning, the size counts the selected tags the event carries. Example: with
	    // selected [a, b] and event [a, c], the size is 1, so AND and NOR fail, while OR, NAND,
	    // NOT and XOR pass.
	    eventTags.retainAll(selectedTags); // get selected tags only
        if (tagOperator == OperatorType.AND) {
            return (eventTags.size() == selectedTags.size());
        } else if (tagOperator == OperatorType.OR) {
            return (eventTags.size() > 0);
        } else if (tagOperator == OperatorType.NAND || (tagOperator == OperatorType.NOT)) {
            return (eventTags.size() != selectedTags.size());
        } else if (tagOperator == OperatorType.NOR) {
            return (eventTags.size() == 0);
        } else if (tagOperator == OperatorType.XOR) {
            return (eventTags.size() == 1);
		}
		// Any other operator value accepts the event.
		return true;
	}

	/**
	 * Checks the event's tags in include or exclude mode. "No tags at all" is recorded before
	 * retainAll, because after pruning an empty list cannot separate untagged events from events
	 * with only unselected tags. The "<no tags>" entry in the selection stands for untagged
	 * events: with include mode and selection ["<no tags>", x], an untagged event passes and an
	 * event tagged only y fails.
	 */
	private boolean checkWithInclude(final List<String> eventTags) {
			// has NO tags
		boolean hasNoTags = (eventTags.size() == 0);
		// select the selected tags
		eventTags.retainAll(selectedTags); // get selected tags only

		if (tagsInclude) {
			if (hasNoTags) { // include but no tags
				return selectedTags.contains("<no tags>"); // selected is the value <no tags>
			} else { // check if contains selected tags
				return (eventTags.size() > 0);
			}
		} else { // exclude
			if (hasNoTags) { // exclude and no tags
				return !selectedTags.contains("<no tags>");
			} else { // exclude and has tags
				return (eventTags.size() == 0);
			}
		}
	}

	public Period getPeriod()
	{
		return period;
	}

	public boolean isPeriodInside()
	{
		return periodInside;
	}

	public float getThreshold()
	{
		return threshold;
	}

	public boolean isThresholdAbove()
	{
		return thresholdAbove;
	}

	public ArrayList getTagArray()
	{
		return selectedTags;
	}

	public OperatorType getTagOperator() {
		return tagOperator;
	}

	public boolean isTagsInclude()
	{
		return tagsInclude;
	}
	
	public RelativePeriod getTravelTimePeriod() {
		return travelTimePeriod;
	}
}
