/*
 * Picks the coefficient set for a moment in time and then hands the choice by value to a
 * range-dependent reader. The constructor expands every configured entry into one period condition
 * and one range reader per listed period, so an entry with two periods produces two readers built
 * from the same choice group. After that it rejects the configuration if the periods overlap.
 * Lookup walks the periods in configuration order and uses the first one that contains the time,
 * unless the time is that period's end and another period also contains it. The range reader's
 * result is then stamped with the end of the matching period as its validity limit.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeriodDependentCoefficientSetReader implements CoefficientSetReader {
    private static final Logger log = LogManager.getLogger();

    /**
     * Parallel to readerList: index i in both lists describes the same configured period, so
     * entries must always be appended together.
     */
    private ArrayList<TransformationPeriodCondition> periodList = new ArrayList<TransformationPeriodCondition>();
    private ArrayList<RangeDependentCoefficientSetReader> readerList = new ArrayList<RangeDependentCoefficientSetReader>();

    public PeriodDependentCoefficientSetReader(PeriodDependentCoefficientSetComplexType[] periodCoefficientSetList, TimeZone timeZone) throws Exception {
        createPeriodList(periodCoefficientSetList, timeZone);
    }

    private void createPeriodList(PeriodDependentCoefficientSetComplexType[] periodCoefficientSetList, TimeZone timeZone) throws Exception {
        // create a list with readers and corresponding periods
        for (PeriodDependentCoefficientSetComplexType periodCoefficientSet : periodCoefficientSetList) {
            for (PeriodConditionComplexType period : periodCoefficientSet.getPeriod()) {
                // The choice group is read inside the period loop, so each period gets its own
                // reader instance even when several periods share one definition.
                CoefficientSetChoiceGroup castorCoefficientSetChoiceGroup = periodCoefficientSet.getCoefficientSetChoiceGroup();

                TransformationPeriodCondition periodCondition = new TransformationPeriodCondition(period, timeZone);
                periodList.add(periodCondition);
                RangeDependentCoefficientSetReader reader = new RangeDependentCoefficientSetReader(castorCoefficientSetChoiceGroup);
                readerList.add(reader);
            }
        }
        // validate periodlist
        if (TransformationModuleUtils.hasOverlap(periodList)) {
            throw new Exception("Configuration error, periods for CoefficientSet are overlapping");
        }
    }

    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String locationId, long time, Float limitValue) throws Exception {
        for (int i = 0; i < periodList.size(); i++) {
            TransformationPeriodCondition period = periodList.get(i);
            if (period.contains(time)) {
                RangeDependentCoefficientSetReader reader = readerList.get(i);
                // The end time is computed for this particular time, and is used both for the
                // boundary test and as the validity limit of the result.
                long endTime = periodList.get(i).getEndTimePeriod(time);
                // if time is the same as enddate of one time period than ignore
                // this configuration part if another period contains the time
                if (time == endTime && overruleCoefficientSet(i, time))
                    continue;
                // CoefficientSet is valid until the end of the matching period
                CoefficientSet coefficientSetInfo = reader.retrieveCoefficientSetsChoiceGroup(locationId, time, limitValue);
                // When the period matches but no range matches the value, the search stops here
                // and other periods are not tried.
                if (coefficientSetInfo == null)
                    return null;
                // Replaces the Long.MAX_VALUE set by the range reader, so the caller knows the set
                // must be looked up again after this period ends.
                coefficientSetInfo.setValidUntil(endTime);
                return coefficientSetInfo;
            }
        }
        // Reached when no period contains the time, so the caller gets null rather than an
        // exception.
        if (log.isDebugEnabled())
            log.debug("No valid coefficientSet defined for time " + new Date(time) + ".");
        return null;
    }

    /**
     * if End time of a period is equal to the start time of next period than time period contains multiple time
     * periods.In this case the next period condition is used.
     */
    private boolean overruleCoefficientSet(int currentIndex, long time) {
		// Example: period A ends at t and period B starts at t, and both contain t. At t, A is
		// skipped because B contains t, and the outer loop then returns B's set.
		for (int i = 0; i < periodList.size(); i++) {
			if (i != currentIndex) {
				if (periodList.get(i).contains(time))
					return true;
			}
		}
		return false;
    }
}
