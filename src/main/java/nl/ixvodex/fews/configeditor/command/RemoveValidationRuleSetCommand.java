/*
 * Builds a command that removes one location's extreme values, rate of change or same reading rule
 * from a validation rule set. getInstance picks the constructor from the runtime type of the item.
 * Each constructor hands the item to the ValidationRuleSetCommand superclass and then calls
 * addStep, which appends a removal step with addCommand. That step reads the item, location and
 * rule set fields that the superclass holds, so it can only be added after super has run.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Removes a location specific validation rule (extreme values, rate of change or same reading)
 * from a validation rule set, then saves the validation rule sets.
 */
public class RemoveValidationRuleSetCommand extends ValidationRuleSetCommand implements CommandMetaData {

    private static final Logger log = Logger.getLogger(RemoveValidationRuleSetCommand.class);

    /**
     * Any item other than extreme values, rate of change or same reading values, including null,
     * ends in an IllegalArgumentException.
     */
    public static ValidationRuleSetCommand getInstance(Object validationItem,
                                                       ValidationRuleSetComplexType validationRuleSet,
                                                       LocationComplexType location,
                                                       TimeSeriesSetComplexType timeSeriesSet,
                                                       Catalog catalog) {
        // The parameter is typed Object and overloads are chosen at compile time, so each
        // instanceof test with its cast is what selects the matching constructor.
        if (validationItem instanceof ExtremeValuesComplexType)
            return new RemoveValidationRuleSetCommand((ExtremeValuesComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        if (validationItem instanceof RateOfChangeComplexType)
            return new RemoveValidationRuleSetCommand((RateOfChangeComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        if (validationItem instanceof SameReadingComplexType)
            return new RemoveValidationRuleSetCommand((SameReadingComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        throw new IllegalArgumentException("Not supported validation rule item: " + validationItem);
    }

    public RemoveValidationRuleSetCommand(ExtremeValuesComplexType extremeValues, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(extremeValues, validationRuleSet, location, timeSeriesSet, catalog);
        addStep();
    }

    public RemoveValidationRuleSetCommand(RateOfChangeComplexType rocValue, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(rocValue, validationRuleSet, location, timeSeriesSet, catalog);
        addStep();
    }

    public RemoveValidationRuleSetCommand(SameReadingComplexType sameReadingValue, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(sameReadingValue, validationRuleSet, location, timeSeriesSet, catalog);
        addStep();
    }

    /**
     * The anonymous step reads the item fields when it executes, not when it is added. Each of its
     * three blocks acts only when both its item field and the matching choice on the rule set are
     * non-null.
     */
    private void addStep() {
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                if (log.isDebugEnabled()) {
                    log.debug("Remove validation rule for location with id: " + location.getId()
                            + " from validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() + ")");
                }
                // An emptied choice is set to null so that no empty element is left in the rule set.
                ValidationRuleSetComplexTypeChoice choice = validationRuleSet.getValidationRuleSetComplexTypeChoice();
                if (extremeValues != null && choice != null) {
                    // The return value of the remove is ignored, so an item that is not in this
                    // choice leaves it unchanged and only the empty check below still applies.
                    choice.removeExtremeValues(extremeValues);
                    // Example: a choice holding one extreme values entry has a count of 0 after
                    // the removal, so the whole choice is cleared from the rule set.
                    if (choice.getExtremeValuesCount() < 1)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice(null);
                }
                ValidationRuleSetComplexTypeChoice2 choice2 = validationRuleSet.getValidationRuleSetComplexTypeChoice2();
                if (rocValue != null && choice2 != null) {
                    choice2.removeRateOfChange(rocValue);
                    if (choice2.getRateOfChangeCount() < 1)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice2(null);
                }
                ValidationRuleSetComplexTypeChoice3 choice3 = validationRuleSet.getValidationRuleSetComplexTypeChoice3();
                if (sameReadingValue != null && choice3 != null) {
                    choice3.removeSameReading(sameReadingValue);
                    if (choice3.getSameReadingCount() < 1)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice3(null);
                }
                // Returning false lets a chain go on with any commands added after this step.
                return false;
            }
        });
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        // Both location and validationRuleSet are read directly, so they must be non-null whenever
        // the command is shown as text.
        return "Remove validation rule for location (id=" + location.getId() + ") from validationRuleSet (id="
                + validationRuleSet.getValidationRuleSetId() + ")";
    }
}
