/*
 * Binds one parameter, found by id plus group id inside a PiModuleParameters set, to a value range
 * and to related appliers. Each read and write looks the parameter's index up again rather than
 * caching it. An edit runs validate and validateRelations with the proposed value, then
 * setValueRelations, then setValue. The related appliers derive their new values from this
 * applier's still-unchanged value, by ratio or by difference depending on the effective preserve
 * type.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;

public class ModuleParameterValueApplier {

    /**
     * With NO_PRESERVE_OPTION, determineNewValue gives each related applier its current value
     * unchanged.
     */
    public final static int PRESERVE_RATIO = 1;
    public static final int PRESERVE_DIFFERENCE = 2;
    public static final int NO_PRESERVE_OPTION = 0; 
	
	/**
	 * Unbounded until the setters are called; NaN always passes validate, because both comparisons
	 * with it are false.
	 */
	private float minimumValue = Float.NEGATIVE_INFINITY;
    private float maximumValue = Float.POSITIVE_INFINITY;

    private final String id;
    private final String groupId;
    private PiModuleParameters modifiedParameters;
    private int preserveType = NO_PRESERVE_OPTION;
    /**
     * -1 means not overruled; any other value replaces preserveType wherever the effective type is
     * read.
     */
    private int overruledPreserveType = -1;
    /**
     * This class defines no equals or hashCode, so these sets compare by identity, and adding the
     * same applier twice keeps a single entry.
     */
    private final Set<ModuleParameterValueApplier> interModelRelationShipValidators= new HashSet<ModuleParameterValueApplier>();
    private final Set<ModuleParameterValueApplier> intraModelRelationShipValidators= new HashSet<ModuleParameterValueApplier>();

    public int getPreserve_type() {
        return overruledPreserveType == -1?preserveType:overruledPreserveType;
    }

    public String getId() {
        return id;
    }

    public void setOverruledPreserveType(int overruledPreserveType) {
        this.overruledPreserveType = overruledPreserveType;
    }

    /**
     * A Double is returned as it is and an Integer is widened; any other cell content, null
     * included, throws RuntimeException.
     */
    public double getValue() {
        int indexParameter = getIndexParameter();
        Object parameterValue = modifiedParameters.getParameterValue(indexParameter);
        if (parameterValue instanceof Double) {
            return (Double) parameterValue;
        } else if (parameterValue instanceof Integer) {
            return ((Integer) parameterValue).doubleValue();
        } else {
            throw new RuntimeException("not possible to get the value of this cell");
        }
    }

    private int getIndexParameter() {
        return modifiedParameters.getIndexOfParameter(new String[]{id, groupId});
    }

    ModuleParameterValueApplier(String id, String groupId, PiModuleParameters modifiedParameters) {
        this.id = id;
        this.groupId = groupId;
        this.modifiedParameters = modifiedParameters;
    }

    public void setPreserve_type(int preserveType) {
        this.preserveType = preserveType;
    }

    public void setMinimumValue(float minimumValue) {
        this.minimumValue = minimumValue;
    }

    public void setMaximumValue(float maximumValue) {
        this.maximumValue = maximumValue;
    }

    public void addInterModelValidator(ModuleParameterValueApplier validator){
        interModelRelationShipValidators.add(validator);
    }

    public void addIntraModelValidator(ModuleParameterValueApplier validator){
        intraModelRelationShipValidators.add(validator);
    }

    public void validate(double value) throws ValidationException{
        if(value< minimumValue){
            throw new ValidationException("Value is lower than the minimum value:"+ minimumValue);
        }

        if(value>maximumValue){
            throw new ValidationException("Value is higher than the maximum value:"+maximumValue);
        }
    }

    /**
     * Every related applier is checked before anything is written, so a ValidationException leaves
     * all values as they were.
     */
    public void validateRelations(double newValue) throws ValidationException{
        double value = getValue();
        for (ModuleParameterValueApplier applier : interModelRelationShipValidators) {
            validateRelation(applier, value, newValue);

        }
        for (ModuleParameterValueApplier applier : intraModelRelationShipValidators) {
            validateRelation(applier,value,newValue);
        }
    }

    /**
     * A double cell stores the value as it is. An integer cell gets the cast, which truncates
     * toward zero (2.7 becomes 2, -2.7 becomes -2). Cells of any other type are left unchanged.
     */
    public void setValue(double value) {
        if(Double.isNaN(value))
            return;
        int indexParameter = getIndexParameter();
        if(modifiedParameters.isDouble(indexParameter)){
            modifiedParameters.setParameterValue(indexParameter,value);
        }else if(modifiedParameters.isInteger(indexParameter)){
            modifiedParameters.setParameterValue(indexParameter,(int)value);
        }
    }

    /**
     * Must run before this applier's own setValue, because getValue here supplies the old value
     * that the ratio or difference is taken from.
     */
    public void setValueRelations(double newValue) {
        double value = getValue();

        for (ModuleParameterValueApplier applier : interModelRelationShipValidators) {
            applier.setValue(determineNewValue(applier, value, newValue));
        }

        for (ModuleParameterValueApplier applier : intraModelRelationShipValidators) {
            applier.setValue(determineNewValue(applier, value, newValue));
        }
    }

    private void validateRelation(ModuleParameterValueApplier applier, double oldValue, double newValue) throws ValidationException {
        applier.validate(determineNewValue(applier,oldValue, newValue));
    }

    /**
     * Ratio example: related 4, old 2, new 3 gives 4 / 2 * 3 = 6. Difference example: related 5,
     * old 2, new 3 gives 3 + (5 - 2) = 6. With an old value of 0 the ratio becomes infinite or
     * NaN, and setValue skips NaN.
     */
    private double determineNewValue(ModuleParameterValueApplier applier, double oldValue, double newValue) {
        double result;
        switch (getCurrentPreserveType()) {
            case PRESERVE_RATIO:
                result = applier.getValue() / oldValue * newValue;
                break;
            case PRESERVE_DIFFERENCE:
                result = newValue + (applier.getValue() - oldValue);
                break;
            default:
                result = applier.getValue();
        }
        return result;
    }

    private int getCurrentPreserveType() {
        return overruledPreserveType == -1?preserveType:overruledPreserveType;
    }

}
