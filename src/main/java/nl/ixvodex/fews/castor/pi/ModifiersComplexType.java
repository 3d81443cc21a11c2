/*
 * Holds the modifiers of a PI modifiers document as an ordered list of ModifierComplexType.
 * Modifiers can be appended or inserted, read by index or as an array, and counted.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ModifiersComplexType: the root of a PI modifiers document,
 * a list of modifiers.
 */
public class ModifiersComplexType implements java.io.Serializable {

    /**
     * Starts empty and is never reassigned, so the list is never null.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModifierComplexType> _modifierList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModifierComplexType>();

    public ModifiersComplexType() {
        super();
    }

    public void addModifier(final nl.ixvodex.fews.castor.pi.ModifierComplexType vModifier) {
        this._modifierList.add(vModifier);
    }

    public void addModifier(final int index, final nl.ixvodex.fews.castor.pi.ModifierComplexType vModifier) {
        this._modifierList.add(index, vModifier);
    }

    public nl.ixvodex.fews.castor.pi.ModifierComplexType getModifier(final int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < getModifierCount().
        return this._modifierList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.ModifierComplexType[] getModifier() {
        // Returns a new array sized to the list, so editing the array leaves the list unchanged;
        // with no modifiers the array is empty.
        return this._modifierList.toArray(new nl.ixvodex.fews.castor.pi.ModifierComplexType[this._modifierList.size()]);
    }

    public int getModifierCount() {
        return this._modifierList.size();
    }
}
