/*
 * Builds, through getInstance or one of three constructors, a command that adds a validation item
 * for a location to a validation rule set. Each constructor passes its one item to the superclass
 * and then registers the same add step. When executed, that step checks the three item fields the
 * command holds, extreme values, rate of change and same reading. Each one that is non-null and
 * passes checkData goes into its own choice group of the rule set. The review text names the
 * location and rule set ids.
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
 * Adds a location specific validation rule (extreme values, rate of change or same reading) to a
 * validation rule set, then saves the validation rule sets.
 */
public class AddValidationRuleSetCommand extends ValidationRuleSetCommand implements CommandMetaData {

    private static final Logger log = Logger.getLogger(AddValidationRuleSetCommand.class);

    /**
     * Any item other than extreme values, rate of change or same reading values, including null,
     * ends in an IllegalArgumentException.
     */
    public static ValidationRuleSetCommand getInstance(Object validationItem,
                                                       ValidationRuleSetComplexType validationRuleSet,
                                                       LocationComplexType location,
                                                       TimeSeriesSetComplexType timeSeriesSet,
                                                       Catalog catalog) {
        // Checked in this order, and the first match wins. The cast picks the constructor overload
        // for that item type.
        if (validationItem instanceof ExtremeValuesComplexType)
            return new AddValidationRuleSetCommand((ExtremeValuesComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        if (validationItem instanceof RateOfChangeComplexType)
            return new AddValidationRuleSetCommand((RateOfChangeComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        if (validationItem instanceof SameReadingComplexType)
            return new AddValidationRuleSetCommand((SameReadingComplexType) validationItem, validationRuleSet, location, timeSeriesSet, catalog);
        throw new IllegalArgumentException("Not supported validation rule item: " + validationItem);
    }

    public AddValidationRuleSetCommand(ExtremeValuesComplexType extremeValues, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(extremeValues, validationRuleSet, location, timeSeriesSet, catalog);
        // The step is registered only after the superclass constructor has run, so the chain gets
        // its other commands before this one.
        addStep();
    }

    public AddValidationRuleSetCommand(RateOfChangeComplexType rocValue, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(rocValue, validationRuleSet, location, timeSeriesSet, catalog);
        addStep();
    }

    public AddValidationRuleSetCommand(SameReadingComplexType sameReadingValue, ValidationRuleSetComplexType validationRuleSet,
                   LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
        super(sameReadingValue, validationRuleSet, location, timeSeriesSet, catalog);
        addStep();
    }

    /**
     * Shared by all three constructors. The registered step reads location, validationRuleSet and
     * the item fields when the chain executes, not when it is registered.
     */
    private void addStep() {
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                // The message is only built when debug logging is on.
                if (log.isDebugEnabled()) {
                    log.debug("Add validation rule for location with id: " + location.getId()
                            + " to validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() + ")");
                }
                // An item that fails checkData is not added, so it leaves no empty rule behind.
                if (extremeValues != null && checkData(extremeValues)) {
                    // Each choice group is created on first use. For example, a rule set without
                    // extreme values gets a new ValidationRuleSetComplexTypeChoice before its
                    // first extreme values item is added.
                    if (validationRuleSet.getValidationRuleSetComplexTypeChoice() == null)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice(new ValidationRuleSetComplexTypeChoice());
                    validationRuleSet.getValidationRuleSetComplexTypeChoice().addExtremeValues(extremeValues);
                }
                // Same pattern for rate of change: ValidationRuleSetComplexTypeChoice2 is created
                // if absent, then the item is appended.
                if (rocValue != null && checkData(rocValue)) {
                    if (validationRuleSet.getValidationRuleSetComplexTypeChoice2() == null)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice2(new ValidationRuleSetComplexTypeChoice2());
                    validationRuleSet.getValidationRuleSetComplexTypeChoice2().addRateOfChange(rocValue);
                }
                // Same again for same reading, in ValidationRuleSetComplexTypeChoice3. All three
                // blocks are independent, so every non-null item that passes is added.
                if (sameReadingValue != null && checkData(sameReadingValue)) {
                    if (validationRuleSet.getValidationRuleSetComplexTypeChoice3() == null)
                        validationRuleSet.setValidationRuleSetComplexTypeChoice3(new ValidationRuleSetComplexTypeChoice3());
                    validationRuleSet.getValidationRuleSetComplexTypeChoice3().addSameReading(sameReadingValue);
                }
                // False lets the chain go on to any command after this step.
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
        // Ids are read at call time; a null location or rule set throws here.
        return "Add validation rule for location (id=" + location.getId() + ") to validationRuleSet (id="
                + validationRuleSet.getValidationRuleSetId() + ")";
    }
}
