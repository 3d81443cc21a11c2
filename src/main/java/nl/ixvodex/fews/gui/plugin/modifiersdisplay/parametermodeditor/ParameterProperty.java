/*
 * Adapts one module parameter to the property-sheet Property interface: the id becomes the name,
 * the group id becomes the category, and the base class holds the value. A copy made with the
 * first constructor keeps a link to its source, which serves as the parent property and as the
 * baseline for isModified. A property built from raw fields has no source and never counts as
 * modified. readFromObject and writeToObject move the value to and from a ParametersModel, finding
 * the entry by id and group id.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.AbstractProperty;
import com.l2fprod.common.propertysheet.Property;

public class ParameterProperty extends AbstractProperty {
    private final String parameterId;
    private final String displayName;
    private final String description;
    private final String groupId;
    private final Class type;
    
    private final ParameterProperty originalProperty;
    

    /**
     * Copies every field and the current value, so later edits to the copy leave the original's
     * value as the baseline.
     */
    public ParameterProperty(final ParameterProperty originalParameter) {
        if(originalParameter == null)
            throw new IllegalArgumentException("originalParameter == null");
        this.originalProperty = originalParameter;
        this.parameterId = originalProperty.getName();
        this.displayName = originalProperty.getDisplayName();
        this.description = originalProperty.getShortDescription();
        this.groupId = originalProperty.getCategory();
        this.type = originalProperty.getType();
        //copy the value of the original
        this.setValue(originalProperty.getValue());
    }

    /**
     * A null display name falls back to the id and a null type to String; the description and
     * group id may stay null.
     */
    public ParameterProperty(final String parameterId, final String displayName, final String description, final String groupId, final Class type) {
        if(parameterId == null)
            throw new IllegalArgumentException("parameterId == null");
        this.description = description;
        this.displayName = displayName==null ? parameterId : displayName;
        this.groupId = groupId;
        this.parameterId = parameterId;
        this.type = type==null ? String.class : type;
        this.originalProperty = null;
    }


    public String getName() {
        return parameterId;
    }


    public String getDisplayName() {
        return displayName;
    }


    public String getShortDescription() {
        return description;
    }


    public Class getType() {
        return type;
    }


    public boolean isEditable() {
        return true;
    }


    public String getCategory() {
        return groupId;
    }


    public Property getParentProperty() {
        return originalProperty;
    }


    public void readFromObject(final Object o) {
        if (o instanceof ParametersModel){
            // A miss (-1) raises an exception instead of being ignored, and so do null and
            // non-model arguments.
            final int index = ((ParametersModel)o).getIndexOfParameter(new String [] {parameterId, groupId});
            if(index == -1)
                throw new IllegalArgumentException("ParameterModel does not contain parameter with id "+parameterId);
            setValue(((ParametersModel)o).getParameterValue(index));
        }
        else if (o == null)
            throw new IllegalArgumentException("o == null");
        else
            throw new IllegalArgumentException("Argument must be of type ParametersModel! Found type "+o.getClass());
    }


    public void writeToObject(final Object o) {
        if (o instanceof ParametersModel) {
            final int index = ((ParametersModel)o).getIndexOfParameter(new String [] {parameterId, groupId});
            if(index == -1)
                throw new IllegalArgumentException("ParameterModel does not contain parameter with id "+parameterId);
            ((ParametersModel)o).setParameterValue(index, getValue());
        }
        else if (o == null)
            throw new IllegalArgumentException("o == null");
        else
            throw new IllegalArgumentException("Argument must be of type ParametersModel! Found type "+o.getClass());
    }
    
    public void setValue(final Object obj){
    	super.setValue(obj);
    }


    /**
     * Examples: with no original the result is false; with an original value of null and a current
     * value of 5 it is true; with 1.0 on both sides equals makes it false.
     */
    public boolean isModified() {
        if(originalProperty == null)
            return false;
        else if(originalProperty.getValue()==null)
        	return getValue() != null;
        else
        	return !originalProperty.getValue().equals(getValue());
    }
}
