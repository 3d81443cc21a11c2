package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.log4j.Logger;

/**
 * Class that reads multiple Coeffcient sets and selects the correct one based on the given time.
 *
 *
 */
public class PeriodDependentCoefficientSetReader implements CoefficientSetReader {

	/**
	 * Logger
	 */
	private static final Logger log = Logger.getLogger(PeriodDependentCoefficientSetReader.class);

	/**
	 * List of defined periods, in the same order as the readerList
	 */
	private ArrayList<TransformationPeriodCondition> periodList = new ArrayList<TransformationPeriodCondition>();

	/**
	 * List of CoefficientReaders that have to be selected based on a particular time.
	 */
	private ArrayList<RangeDependentCoefficientSetReader> readerList = new ArrayList<RangeDependentCoefficientSetReader>();

    /**
     * Created a new instance
     *
     * @param periodDependentCoefficientSetComplexTypes
     * @param timeZone
     */
	public PeriodDependentCoefficientSetReader(PeriodDependentCoefficientSetComplexType[] periodDependentCoefficientSetComplexTypes,
                                               TimeZone timeZone) throws WorkflowPluginException {
		// Construction fails if any two periods overlap, so a reader instance always has
		// non-overlapping periods.
		createPeriodList(periodDependentCoefficientSetComplexTypes, timeZone);
	}

    private void createPeriodList(PeriodDependentCoefficientSetComplexType[] periodDependentCoefficientSetComplexTypes,
                                  TimeZone timeZone) throws WorkflowPluginException {
		// add Coefficient set and period condition to the lists

		for (PeriodDependentCoefficientSetComplexType complexType : periodDependentCoefficientSetComplexTypes) {
			// Each period gets its own entry, so a set listed with three periods fills three
			// slots. Index i in periodList always matches index i in readerList.
			for (PeriodConditionComplexType period : complexType.getPeriod()) {
				CoefficientSetChoiceGroup coefficientSet = complexType.getCoefficientSetChoiceGroup();
				TransformationPeriodCondition transformationPeriodCondition = new TransformationPeriodCondition(period, timeZone);
				periodList.add(transformationPeriodCondition);

				// A separate range reader is built for every period, even when several periods
				// share one coefficient set.
				readerList.add(new RangeDependentCoefficientSetReader(coefficientSet));
			}
		}

		// validate periodList
		boolean overlap = TransformationModuleUtils.hasOverlap(periodList);
		// The overlap check runs after all periods are added, so it sees every period from every
		// configured set.
		if (overlap) {
			throw new WorkflowPluginException("Configuration error, periods for CoefficientSet are overlapping");
		}
	}

	/**
	 * Returns the coefficientSet valid for the given time
	 */
	@Override
	public CoefficientSet retrieveCoefficientSetsChoiceGroup(String location, long time, Float limitVariableValue) throws WorkflowPluginException {
		RangeDependentCoefficientSetReader reader;
		// Periods are checked in list order, and the first one containing the time is used.
		for (int i = 0; i < periodList.size(); i++) {

			// get reader for this period
			if (periodList.get(i).contains(time)) {
				reader = readerList.get(i);

				long validUntil = periodList.get(i).getEndTimePeriod(time);

				// A time equal to the end of this period is handed to another period that also
				// contains it. Shared boundary instants therefore go to the neighbouring period
				// when one exists.
				if (time==validUntil) {
					//this time is invalid for this coefficientSet check of another coefficientSet is valid
					if (overruleCoefficientSet(i, time)) {
						continue;
					}
				}

                CoefficientSet coefficientSetRange = reader.retrieveCoefficientSetsChoiceGroup(location, time, limitVariableValue);
				// A null from the range reader is returned directly; other periods are not tried.
				if (coefficientSetRange == null) {
					return null;
				}
				// Replaces the Long.MAX_VALUE set by the range reader, so callers know when this
				// period stops applying.
				coefficientSetRange.setValidUntil(validUntil);

                return coefficientSetRange;
			}
		}

		// Reached when no period contains the time, or when the only match was skipped at its end
		// boundary.
		log.debug("No valid coefficientSet defined for time " + new Date(time) + ".");
		return null;
	}

	/**
	 * Returns true when any period other than the given index also contains the time.
	 */
	private boolean overruleCoefficientSet(int indexCurrentSet, long searchTime) {
		for (int i = 0; i < periodList.size(); i++) {
			if (i == indexCurrentSet) {
				continue;
			}

			if (periodList.get(i).contains(searchTime)) {
				return true;
			}
		}
		return false;
	}
}
