package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.converter.Limits;

import org.apache.log4j.Logger;

/**
 * Class that reads multiple Coeffcient sets and selects the correct one based on the given limitVariable.
 *
 *
 */
public class RangeDependentCoefficientSetReader implements CoefficientSetReader {

	/**
	 * Logger
	 */
	private static final Logger log = Logger.getLogger(RangeDependentCoefficientSetReader.class);

	/**
	 * List with coefficientSet
	 */
	private CoefficientSetBaseComplexType[] coefficientSetList;

	/**
	 * List with limits, in the same order as the coefficientSetList
	 */
	private Limits[] limitList;

    /**
     * Create a new instance
     *
     * @param choiceGroup
     *            choice group specified in the moduleInstance Configuration
     * @throws WorkflowPluginException
     */
    public RangeDependentCoefficientSetReader(CoefficientSetChoiceGroup choiceGroup) throws WorkflowPluginException {
        // The choice group is unwrapped to the array of configured coefficient sets before init
        // runs.
        CoefficientSetBaseComplexType[] coefficientSetList = getCoefficientSetList(choiceGroup);
        init(coefficientSetList);
    }

    /**
     * Checks if the ranges do not overlap
     *
     * @throws WorkflowPluginException
     */
    private void validateRangeList() throws WorkflowPluginException {
        // Every ordered pair is compared, so each pair is checked twice. Ranges may share a
        // boundary value but no interior values.
        Limits limits;
        Limits testLimits;
        for (int i = 0; i < limitList.length; i++) {
            limits = limitList[i];

            // check if there is no overlap with the other ranges.
            for (int j = 0; j < limitList.length; j++) {
                if (i == j) {
                    continue;
                }
                testLimits = limitList[j];
                // if there the ranges overlap, thow error
                if (limits.isAnyValueCommonExceptBoundarys(testLimits)) {
                    throw new WorkflowPluginException("Configuration Error: range for coefficientSet: " +
                         testLimits.getLowerLimit() + '-' + testLimits.getUpperLimit() + " overlaps with range: " +
                         limits.getLowerLimit() + '-' + limits.getUpperLimit());

                }
            }
        }
    }

    /**
     * Creates a new instance
     *
     * @param coefficientSetList
     */
    public RangeDependentCoefficientSetReader(CoefficientSetBaseComplexType[] coefficientSetList) throws WorkflowPluginException {
        init(coefficientSetList);
    }

    /**
     * Common code for all constructors
     *
     * @param coefficientSetList
     * @throws WorkflowPluginException
     */
    private void init(CoefficientSetBaseComplexType[] coefficientSetList) throws WorkflowPluginException {
        // The array is stored as given, and limitList is built index for index from it.
        this.coefficientSetList = coefficientSetList;
        createRangeList();

        // validate rangeList
        validateRangeList();
    }

    /**
     * Creates the list with all the ranges based on the configuration
     */
    private void createRangeList() {
        // add Range for each Coefficient
        limitList = new Limits[coefficientSetList.length];
        int index = -1;
        for (CoefficientSetBaseComplexType coefficientSetBaseComplexType : coefficientSetList) {
            index++;
            // A missing lower or upper limit becomes infinite, so a set with neither limit covers
            // every value. Two such sets are rejected as overlapping.
            float low = Float.NEGATIVE_INFINITY;
            if (coefficientSetBaseComplexType.hasLowerLimit()) {
                low = coefficientSetBaseComplexType.getLowerLimit();
            }
            float high = Float.POSITIVE_INFINITY;
            if (coefficientSetBaseComplexType.hasUpperLimit()) {
                high = coefficientSetBaseComplexType.getUpperLimit();
            }
            Limits limit = new Limits(low, high);
            limitList[index] = limit;
        }
    }

    /**
     * Returns the coefficientSet valid for the limitVariable
     */
    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String location, long runTime, Float limitVariableValue) throws WorkflowPluginException {
        // With exactly one set, a null limit variable returns that set whatever its limits.
        // Long.MAX_VALUE means no end of validity at this level.
        if (limitVariableValue == null && limitList.length == 1) {
            return new CoefficientSet(coefficientSetList[0], limitList[0], Long.MAX_VALUE);
        }
        // A null limit variable with zero or several sets cannot pick a range and is rejected.
        if (limitVariableValue == null && limitList.length != 1) {
            throw new WorkflowPluginException("Invalid configuration: no limit variable defined.");
        }

        Limits limits;
        for (int i = 0; i < limitList.length; i++) {
            limits = limitList[i];

            // The first matching range in list order wins, which decides between two sets when a
            // value matches both at a shared boundary.
            if (limits.containsUntill(limitVariableValue)) {
                return new CoefficientSet(coefficientSetList[i], limits, Long.MAX_VALUE);
            }
        }

        // A value outside every range yields null rather than an exception.
        log.debug("No valid coefficientSet defined for limit value of " + limitVariableValue + '.');
        return null;
	}


	private static CoefficientSetBaseComplexType[] getCoefficientSetList(CoefficientSetChoiceGroup choiceGroup) throws WorkflowPluginException {
			CastorObject castorObject = TransformationModuleUtils.loadCastorChoiceObject(choiceGroup);
			Object groupObject = castorObject.getObject();
			// The cast requires getCoefficientSet to return an array of
			// CoefficientSetBaseComplexType. Any other result throws ClassCastException.
			CoefficientSetBaseComplexType[] coefficientSetList = (CoefficientSetBaseComplexType[]) TransformationModuleUtils.getCoefficientSet(groupObject);

			return coefficientSetList;
	}

}
