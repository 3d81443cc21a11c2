/*
 * Builds an edit of one validation rule item (extreme values, rate of change or same reading)
 * inside a validation rule set, replacing the item in place. getInstance copies the original into
 * a fresh bean and picks the constructor that matches the item's runtime type, so the caller edits
 * the copy while the original stays in the rule set. Each constructor hands the copy to the
 * superclass and appends a chain step that, when run, swaps the original for the copy under the
 * same location id. Each instance sets only one of the three original-item fields.
 */
package nl.ixvodex.fews.configeditor.command;

import java.lang.reflect.InvocationTargetException;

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

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * A edit commando for validation rules. The following rules may be edited:
 * <UL>
 * <LI>Extreme value
 * <LI>Rate of change 
 * <LI>Same Reading
 * </UL>
 */
public class EditValidationRuleSetCommand extends ValidationRuleSetCommand
                                          implements CommandMetaData {
    
    private static final Logger log = Logger
        .getLogger(EditValidationRuleSetCommand.class);

    /**
     * Only the constructor matching the item type sets one of these three fields, so the other two
     * stay null and their getters return null.
     */
    private ExtremeValuesComplexType originalExtremeValues;
    private RateOfChangeComplexType originalRocValue;
    private SameReadingComplexType originalSameReadingValue;
    
    /**
     * Dispatches on the runtime type of originalValidationItem. A null item fails every instanceof
     * test and ends in the IllegalArgumentException. Each branch builds a distinct bean, which the
     * identity check in the replacement step relies on.
     */
    public static ValidationRuleSetCommand getInstance(Object originalValidationItem,
                                                ValidationRuleSetComplexType validationRuleSet,
                                                LocationComplexType location,
                                                TimeSeriesSetComplexType timeSeriesSet,
                                                Catalog catalog) throws InvocationTargetException, IllegalAccessException {
        
        if(originalValidationItem instanceof RateOfChangeComplexType){
            RateOfChangeComplexType originalRoc = (RateOfChangeComplexType) originalValidationItem;
            RateOfChangeComplexType editedRoc = new RateOfChangeComplexType();
            // BeanUtils.copyProperties takes the destination first and the source second, so the
            // fresh bean is filled from the original and the original is left unchanged.
            BeanUtils.copyProperties(editedRoc, originalRoc);
            return new EditValidationRuleSetCommand(originalRoc,
                                                    editedRoc,
                                                    validationRuleSet,
                                                    location,
                                                    timeSeriesSet,
                                                    catalog);
        }
        if(originalValidationItem instanceof ExtremeValuesComplexType){
            ExtremeValuesComplexType originalEv = (ExtremeValuesComplexType) originalValidationItem;
            ExtremeValuesComplexType editedEv = new ExtremeValuesComplexType();
            BeanUtils.copyProperties(editedEv, originalEv);
            return new EditValidationRuleSetCommand(originalEv,
                                                    editedEv,
                                                    validationRuleSet,
                                                    location,
                                                    timeSeriesSet,
                                                    catalog);
        }
        if(originalValidationItem instanceof SameReadingComplexType){
            SameReadingComplexType originalSr = (SameReadingComplexType) originalValidationItem;
            SameReadingComplexType editedSr = new SameReadingComplexType();
            BeanUtils.copyProperties(editedSr, originalSr);
            return new EditValidationRuleSetCommand(originalSr,
                                                    editedSr,
                                                    validationRuleSet,
                                                    location,
                                                    timeSeriesSet,
                                                    catalog);
        }
        throw new IllegalArgumentException("Not supported validation rule item: " + originalValidationItem);
        
    }
    
    /**
     * The edited copy goes to the superclass. The original is kept in the field and also captured
     * by the anonymous step below through the constructor parameter. The step is added after the
     * superclass constructor has run, so it comes after any steps the superclass registered.
     */
    public EditValidationRuleSetCommand(ExtremeValuesComplexType originalExtremeValues, 
                                         ExtremeValuesComplexType editedExtremeValues, 
                                         ValidationRuleSetComplexType validationRuleSet,
                                         LocationComplexType location,
                                         TimeSeriesSetComplexType timeSeriesSet,
                                         final Catalog catalog) {
        
        super(editedExtremeValues, validationRuleSet, location, timeSeriesSet, catalog);
        
        // The assert is checked only when assertions are enabled. Otherwise a null original is
        // stored, and the null test in execute makes the step do nothing.
        assert originalExtremeValues != null;
        this.originalExtremeValues = originalExtremeValues;
        
        super.addCommand(new Command() {            
            public boolean execute(Context context) throws Exception {

                // The step acts only when the location passed in has the same id as the original
                // item. For any other location the rule set is left as it is and the chain
                // continues.
                if (originalExtremeValues != null && location.getId().equals(originalExtremeValues.getLocationId())) {
                    int foundOriginal = 0;
                    // Creates the extreme-values group when the rule set has none, so the loop
                    // below always has a list to scan. An empty group yields foundOriginal 0 and
                    // the not-found exception.
                    if(validationRuleSet.getValidationRuleSetComplexTypeChoice() == null){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice(new ValidationRuleSetComplexTypeChoice());
                    }
                    // A single pass does two jobs. It rejects the set when the inherited
                    // extremeValues object itself is already in it, and it counts the entries that
                    // share the original's location id.
                    for (ExtremeValuesComplexType element : validationRuleSet.getValidationRuleSetComplexTypeChoice().getExtremeValues()) {
                        // This is a reference comparison, not equals, so an entry that merely has
                        // equal values is not treated as already present.
                        if(element == extremeValues){
                            throw new IllegalStateException("Edited extreme values for location " +
                                                "(id=" + extremeValues.getLocationId() + ") is already present in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                        }
                        if(originalExtremeValues.getLocationId().equals(element.getLocationId())){
                            foundOriginal++;
                        }
                    }
                    // Exactly one entry must carry the original's location id: zero leaves nothing
                    // to replace and two or more make the target ambiguous. Example: entries for
                    // L1 and L2 with the original at L1 give foundOriginal 1, and the replacement
                    // goes ahead.
                    if(foundOriginal == 0){
                        throw new IllegalStateException("Extreme values for location " +
                                                "(id=" + extremeValues.getLocationId() + ") is could not be found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ") and could not be replaced.");
                    }
                    if(foundOriginal > 1){
                        throw new IllegalStateException("Multiple extreme values for location " +
                                                "(id=" + extremeValues.getLocationId() + ") were found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Replacing Extreme values for location with id: "
                        + extremeValues.getLocationId());
                    }
                    // The original is removed before anything is added, so the group never holds
                    // both the old and the new item. The edited item is added back only if the
                    // inherited checkData accepts it, so a rejected edit ends as a plain removal.
                    validationRuleSet.getValidationRuleSetComplexTypeChoice().removeExtremeValues(originalExtremeValues);
                    if(checkData(extremeValues)) {
                        validationRuleSet.getValidationRuleSetComplexTypeChoice().addExtremeValues(extremeValues);
                    }
                    ValidationRuleSetComplexTypeChoice choice = validationRuleSet.getValidationRuleSetComplexTypeChoice();
                    // If the group ends up empty it is set to null instead of being kept as an
                    // empty element. Example: the only entry, for L1, is removed and checkData
                    // rejects the edit, so the count is 0.
                    if(choice.getExtremeValuesCount() < 1){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice(null);
                    }
                }
                
                // Returning false tells Commons Chain that processing is not complete, so later
                // steps in the chain still run.
                return false;
            }        
        });
    }

    /**
     * Uses the same replacement scheme as the extreme-values constructor, applied to the second
     * choice group (rate of change) and the inherited rocValue.
     */
    public EditValidationRuleSetCommand(RateOfChangeComplexType originalRocValue, 
                                         RateOfChangeComplexType editedRocValue, 
                                         ValidationRuleSetComplexType validationRuleSet,
                                         LocationComplexType location,
                                         TimeSeriesSetComplexType timeSeriesSet,
                                         final Catalog catalog) {
        
        super(editedRocValue, validationRuleSet, location, timeSeriesSet, catalog);
        
        assert originalRocValue != null;
        this.originalRocValue = originalRocValue;
        
        super.addCommand(new Command() {            
            public boolean execute(Context context) throws Exception {

                if (originalRocValue != null && location.getId().equals(originalRocValue.getLocationId())) {
                    int foundOriginal = 0;
                    // Creates an empty rate-of-change group when there is none, so the scan below
                    // can run. An empty group leads to the not-found exception.
                    if(validationRuleSet.getValidationRuleSetComplexTypeChoice2() == null){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice2(new ValidationRuleSetComplexTypeChoice2());
                    }
                    for (RateOfChangeComplexType element : validationRuleSet.getValidationRuleSetComplexTypeChoice2().getRateOfChange()) {
                        // This is an identity check against the inherited rocValue. The
                        // location-id count that follows must end at exactly 1, as in the
                        // extreme-values step.
                        if(element == rocValue){
                            throw new IllegalStateException("Edited rate of change value for location " +
                                                "(id=" + rocValue.getLocationId() + ") is already present in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                        }
                        if(originalRocValue.getLocationId().equals(element.getLocationId())){
                            foundOriginal++;
                        }
                    }
                    if(foundOriginal == 0){
                        throw new IllegalStateException("Rate of change value for location " +
                                                "(id=" + rocValue.getLocationId() + ") is could not be found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ") and could not be replaced.");
                    }
                    if(foundOriginal > 1){
                        throw new IllegalStateException("Multiple rate of change values for location " +
                                                "(id=" + rocValue.getLocationId() + ") were found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Replacing Rate of Change value for location with id: "
                        + rocValue.getLocationId());
                    }
                    // Removing first and then adding only when checkData passes keeps a single
                    // entry per location. A rejected edit leaves the original removed.
                    validationRuleSet.getValidationRuleSetComplexTypeChoice2().removeRateOfChange(originalRocValue);
                    if(checkData(rocValue)) {
                        validationRuleSet.getValidationRuleSetComplexTypeChoice2().addRateOfChange(rocValue);
                    }
                    // A rate-of-change group left without entries is set to null.
                    ValidationRuleSetComplexTypeChoice2 choice =validationRuleSet.getValidationRuleSetComplexTypeChoice2();
                    if(choice.getRateOfChangeCount() < 1 && choice.getRateOfChangeCount() < 1){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice2(null);
                    }
                }
                
                return false;
            }        
        });
    }
    
    /**
     * Uses the same replacement scheme, applied to the third choice group (same reading) and the
     * inherited sameReadingValue.
     */
    public EditValidationRuleSetCommand(SameReadingComplexType originalSameReadingValue, 
                                         SameReadingComplexType editedSameReadingValue, 
                                         ValidationRuleSetComplexType validationRuleSet,
                                         LocationComplexType location,
                                         TimeSeriesSetComplexType timeSeriesSet,
                                         final Catalog catalog) {
        
        super(editedSameReadingValue, validationRuleSet, location, timeSeriesSet, catalog);
        
        assert originalSameReadingValue != null;
        this.originalSameReadingValue = originalSameReadingValue;
        
        super.addCommand(new Command() {            
            public boolean execute(Context context) throws Exception {

                if (originalSameReadingValue != null && location.getId().equals(originalSameReadingValue.getLocationId())) {
                    int foundOriginal = 0;
                    if(validationRuleSet.getValidationRuleSetComplexTypeChoice3() == null){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice3(new ValidationRuleSetComplexTypeChoice3());
                    }
                    for (SameReadingComplexType element : validationRuleSet.getValidationRuleSetComplexTypeChoice3().getSameReading()) {
                        // This is an identity check: the inherited sameReadingValue object must
                        // not already be in the group. Entries with the original's location id are
                        // counted and must total exactly 1.
                        if(element == sameReadingValue){
                            throw new IllegalStateException("Edited same reading value for location " +
                                                "(id=" + sameReadingValue.getLocationId() + ") is already present in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                        }
                        if(originalSameReadingValue.getLocationId().equals(element.getLocationId())){
                            foundOriginal++;
                        }
                    }
                    if(foundOriginal == 0){
                        throw new IllegalStateException("Same Reading value for location " +
                                                "(id=" + sameReadingValue.getLocationId() + ") is could not be found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ") and could not be replaced.");
                    }
                    if(foundOriginal > 1){
                        throw new IllegalStateException("Multiple same reading values for location " +
                                                "(id=" + sameReadingValue.getLocationId() + ") were found in " +
                                                "validationRuleSet (id=" + validationRuleSet.getValidationRuleSetId() +
                                                ").");
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Replacing Same Reading value for location with id: "
                        + sameReadingValue.getLocationId());
                    }
                    // The original is removed before the edited item is added. Only values that
                    // pass checkData are added back.
                    validationRuleSet.getValidationRuleSetComplexTypeChoice3().removeSameReading(originalSameReadingValue);
                    if(checkData(sameReadingValue)) {
                        validationRuleSet.getValidationRuleSetComplexTypeChoice3().addSameReading(sameReadingValue);
                    }
                    ValidationRuleSetComplexTypeChoice3 choice =validationRuleSet.getValidationRuleSetComplexTypeChoice3();
                    // An empty same-reading group is set to null rather than kept.
                    if(choice.getSameReadingCount() < 1){
                        validationRuleSet.setValidationRuleSetComplexTypeChoice3(null);
                    }
                }
                
                return false;
            }        
        });
    }
    
    /**
     * Returns null unless this instance was built by the extreme-values constructor.
     */
    public ExtremeValuesComplexType getOriginalExtremeValues() {
        return originalExtremeValues;
    }

    /**
     * Returns null unless this instance was built by the rate-of-change constructor.
     */
    public RateOfChangeComplexType getOriginalRateOfChangeValue(){
        return originalRocValue;
    }
    
    /**
     * Returns null unless this instance was built by the same-reading constructor.
     */
    public SameReadingComplexType getOriginalSameReading() {
        return originalSameReadingValue;
    }

    @Override
    public boolean isVisible() { return true; }

    @Override
    public String toString() {
        // The description names only the location id, not which kind of rule item is edited.
        return "Edit validation rule set for location with id: " + location.getId();
    }


}
