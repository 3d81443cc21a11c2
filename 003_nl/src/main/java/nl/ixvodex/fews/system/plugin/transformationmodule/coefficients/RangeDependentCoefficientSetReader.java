/*
 * Chooses a coefficient set by the value range that contains a given limit value. A reader is
 * built either from a castor choice group, which is first unwrapped into an array of sets, or
 * directly from such an array. Both paths go through init, which stores the array, builds a
 * parallel array of Limits, and rejects ranges that overlap other than at their boundaries. Lookup
 * returns the first set whose range contains the value and marks it valid with no time limit. The
 * reader can also collect the ids of every expression coefficient across all of its sets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Range dependent coefficient set reader. This class looks up the coefficient set whose range contains
 * the given value.
 */
public class RangeDependentCoefficientSetReader implements CoefficientSetReader, CoefficientIdsProvider {
    private static final Logger log = LogManager.getLogger();

    /**
     * Index i here and in limitList refer to the same coefficient set; createRangeList keeps both
     * arrays the same length.
     */
    private CoefficientSetBaseComplexType[] coefficientSetList;
    private Limits[] limitList;

    public RangeDependentCoefficientSetReader(CoefficientSetChoiceGroup castorCoefficientSetChoiceGroup) throws Exception {
        init(getCoefficientSetList(castorCoefficientSetChoiceGroup));
    }

    /**
     * Requires limitList to be filled already. Each pair is visited in both orders, so the first
     * overlap found throws, and the message names range j before range i.
     */
    private void validateRangeList() throws Exception {
        // check every pair of ranges for overlap
        for (int i = 0; i < limitList.length; i++) {
            Limits rangei = limitList[i];
            for (int j = 0; j < limitList.length; j++) {
                if (i != j) {
                    Limits rangej = limitList[j];
                    if (rangei.isAnyValueCommonExceptBoundarys(rangej)) {
                        throw new Exception("Configuration Error: range for coefficientSet: " + rangej.getLowerLimit()
                            + "-" + rangej.getUpperLimit() + " overlaps with range: "
                            + rangei.getLowerLimit() + "-" + rangei.getUpperLimit());
                    }
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param coefficientSetList List with coefficientSet definitions including the range.
     */
    public RangeDependentCoefficientSetReader(CoefficientSetBaseComplexType[] coefficientSetList) throws Exception {
        init(coefficientSetList);
    }

    /**
     * The order matters: createRangeList reads the stored array, and validateRangeList reads the
     * limits that createRangeList builds.
     */
    private void init(CoefficientSetBaseComplexType[] coefficientSetList) throws Exception {
        this.coefficientSetList = coefficientSetList;
        createRangeList();
        validateRangeList();
    }

    private void createRangeList() {
        limitList = new Limits[coefficientSetList.length];
        // Starts at -1 and is incremented before use, so the first set lands at index 0 and the
        // indices stay aligned with coefficientSetList.
        int i = -1;
        for (CoefficientSetBaseComplexType coefficientSetCastor : coefficientSetList){
            i++;
            // A missing bound becomes an infinity. For example, a set with only upperLimit 5 gets
            // the range negative infinity to 5.
            float lower = Float.NEGATIVE_INFINITY;
            if (coefficientSetCastor.hasLowerLimit()){
                lower = coefficientSetCastor.getLowerLimit();
            }
            float upper = Float.POSITIVE_INFINITY;
            if (coefficientSetCastor.hasUpperLimit()){
                upper = coefficientSetCastor.getUpperLimit();
            }
            Limits range = new Limits(lower, upper);
            limitList[i] = range;
        }
    }

    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String headerId, long time, Float limitVariable) throws Exception {

        // if limitVariable is not available and only one coefficientSet is defined use this CoefficientSet
        if (limitVariable == null && limitList.length == 1){
            return new CoefficientSet(coefficientSetList[0], limitList[0], Long.MAX_VALUE);
        }
        else if (limitVariable == null && limitList.length != 1){
             throw new Exception("Invalid configuration: no limit variable defined.");
        }
        for (int i = 0; i < limitList.length; i++) {
                Limits limits = limitList[i];
                // The first range in array order that containsUntill accepts wins, so a value that
                // sits on a shared boundary goes to whichever matching range is listed first.
                if (limits.containsUntill(limitVariable)){
                    // Long.MAX_VALUE means no time limit; the period-dependent reader overwrites
                    // it with the period end.
                    return new CoefficientSet(coefficientSetList[i], limits, Long.MAX_VALUE);
                }
        }
        if (log.isDebugEnabled())
                log.debug("No valid coefficientSet defined for limit value of "+ limitVariable+ ".");
        return null;
    }

    public String [] getCoefficientIds() {
    	UniqueList uniqueList = Clasz.strings.newUniqueList(10);
    	for (CoefficientSetBaseComplexType coefficientSet : coefficientSetList) {
            // The cast expects every set to be an expression coefficient set; any other type
            // throws ClassCastException.
            ExpressionCoefficientSetComplexType e = (ExpressionCoefficientSetComplexType)coefficientSet;
            for (ExpressionCoefficientComplexType coefficientexpression : e.getCoefficient()) {
                uniqueList.add(coefficientexpression.getId());
            }
		}
    	return (String[]) Clasz.strings.newArrayFrom(uniqueList);
    }

    private static CoefficientSetBaseComplexType [] getCoefficientSetList( CoefficientSetChoiceGroup caster) throws Exception {
    	// Unwraps the castor choice object through the utils helper and casts the result to the
    	// array that init expects.
    	return (CoefficientSetBaseComplexType[]) TransformationModuleUtils.getCoefficientSet(TransformationModuleUtils.loadCastorChoiceObject(caster).getObject());
	}
}
