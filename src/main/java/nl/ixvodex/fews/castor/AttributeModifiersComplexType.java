/*
 * Keeps three ordered lists of modifier objects, one each for shared location attribute modifiers,
 * location attribute modifiers and shift-date-time modifiers. Each list is filled through its add
 * method and read back as a typed array. The location attribute modifier list can also be read by
 * index and counted. The lists are created in the constructor, so no getter sees null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AttributeModifiersComplexType.
 * 
 * Bound through AttributeModifiersComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AttributeModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sharedLocationAttributeModifiersList.
     */
    private java.util.ArrayList _sharedLocationAttributeModifiersList;

    /**
     * Field _locationAttributeModifierList.
     */
    private java.util.ArrayList _locationAttributeModifierList;

    /**
     * Field _shiftDateTimeModifierList.
     */
    private java.util.ArrayList _shiftDateTimeModifierList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeModifiersComplexType() {
        super();
        // Creating all three lists here means a fresh object returns empty arrays and counts of
        // zero rather than failing on null.
        this._sharedLocationAttributeModifiersList = new java.util.ArrayList();
        this._locationAttributeModifierList = new java.util.ArrayList();
        this._shiftDateTimeModifierList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLocationAttributeModifier(final LocationAttributeModifierComplexType vLocationAttributeModifier) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end with no null or duplicate check, so the getters return items in the
        // order they were added.
        this._locationAttributeModifierList.add(vLocationAttributeModifier);
    }

    public void addSharedLocationAttributeModifiers(final SharedLocationAttributeModifiersComplexType vSharedLocationAttributeModifiers) throws java.lang.IndexOutOfBoundsException {
        this._sharedLocationAttributeModifiersList.add(vSharedLocationAttributeModifiers);
    }

    public void addShiftDateTimeModifier(final ShiftDateTimeLocationAttributeModifierComplexType vShiftDateTimeModifier) throws java.lang.IndexOutOfBoundsException {
        this._shiftDateTimeModifierList.add(vShiftDateTimeModifier);
    }

    public LocationAttributeModifierComplexType[] getLocationAttributeModifier() {
        // Passing a zero-length typed array makes toArray allocate a new array of the right type
        // and size, so changing the returned array leaves the list untouched.
        LocationAttributeModifierComplexType[] array = new LocationAttributeModifierComplexType[0];
        return (LocationAttributeModifierComplexType[]) this._locationAttributeModifierList.toArray(array);
    }

    public LocationAttributeModifierComplexType getLocationAttributeModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._locationAttributeModifierList.size()) {
            throw new IndexOutOfBoundsException("getLocationAttributeModifier: Index value '" + index + "' not in range [0.." + (this._locationAttributeModifierList.size() - 1) + "]");
        }
        // The cast relies on the list holding only objects added through
        // addLocationAttributeModifier.
        return (LocationAttributeModifierComplexType) _locationAttributeModifierList.get(index);
    }

    public int getLocationAttributeModifierCount() {
        return this._locationAttributeModifierList.size();
    }

    public SharedLocationAttributeModifiersComplexType[] getSharedLocationAttributeModifiers() {
        SharedLocationAttributeModifiersComplexType[] array = new SharedLocationAttributeModifiersComplexType[0];
        // Same copying as the location modifier array: a new array in insertion order, empty when
        // nothing was added.
        return (SharedLocationAttributeModifiersComplexType[]) this._sharedLocationAttributeModifiersList.toArray(array);
    }

    public ShiftDateTimeLocationAttributeModifierComplexType[] getShiftDateTimeModifier() {
        ShiftDateTimeLocationAttributeModifierComplexType[] array = new ShiftDateTimeLocationAttributeModifierComplexType[0];
        return (ShiftDateTimeLocationAttributeModifierComplexType[]) this._shiftDateTimeModifierList.toArray(array);
    }

    public int getShiftDateTimeModifierCount() {
        return this._shiftDateTimeModifierList.size();
    }

}
