/*
 * Holds an ordered list of ConfigFileParametersGroupComplexType entries, each one a module
 * parameter modifier. The list is private and starts empty. Only the two add methods and the
 * set-from-array method change it. Readers get either one entry by index or a new array holding
 * all entries.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type MultipleModelModuleParameterModifierComplexType: a module parameter modifier of several parameter files.
 */
public class MultipleModelModuleParameterModifierComplexType implements java.io.Serializable {

    /**
     * Never null; a count of 0 and a zero-length array from the getter mean there are no
     * modifiers.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType> _moduleParameterModifierList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType>();

    public MultipleModelModuleParameterModifierComplexType() {
        super();
    }

    public void addModuleParameterModifier(final nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType vModuleParameterModifier) {
        this._moduleParameterModifierList.add(vModuleParameterModifier);
    }

    public void addModuleParameterModifier(final int index, final nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType vModuleParameterModifier) {
        // The index must lie in 0..size; later entries shift one place right.
        this._moduleParameterModifierList.add(index, vModuleParameterModifier);
    }

    public nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType getModuleParameterModifier(final int index) {
        return this._moduleParameterModifierList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType[] getModuleParameterModifier() {
        return this._moduleParameterModifierList.toArray(new nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType[this._moduleParameterModifierList.size()]);
    }

    /**
     * Clears first, then copies entries in array order; a null array throws NullPointerException
     * after the list has been emptied.
     */
    public void setModuleParameterModifier(final nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType[] vModuleParameterModifierArray) {
        this._moduleParameterModifierList.clear();
        for (int i = 0; i < vModuleParameterModifierArray.length; i++) this._moduleParameterModifierList.add(vModuleParameterModifierArray[i]);
    }

    public int getModuleParameterModifierCount() {
        return this._moduleParameterModifierList.size();
    }

}
