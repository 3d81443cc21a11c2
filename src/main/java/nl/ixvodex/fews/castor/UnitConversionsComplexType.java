/*
 * Holds a list of unit conversions and an optional addInverses flag whose presence is tracked
 * apart from its value. Conversions are only ever appended, in call order, and are read back as a
 * new array each time.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsComplexType.
 * 
 * Bound through UnitConversionsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class UnitConversionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _addInverses.
     */
    private boolean _addInverses;

    /**
     * keeps track of state for field: _addInverses
     */
    private boolean _has_addInverses;

    /**
     * Field _unitConversionList.
     */
    private java.util.ArrayList _unitConversionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UnitConversionsComplexType() {
        super();
        // Creating the list here lets getUnitConversion return an empty array, rather than fail,
        // before any add.
        this._unitConversionList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addUnitConversion(final UnitConversionComplexType vUnitConversion) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end, keeping call order. A null argument is stored like any other
        // element.
        this._unitConversionList.add(vUnitConversion);
    }

    public void deleteAddInverses() {
        // Clears only the presence flag. getAddInverses still returns the last value set.
        this._has_addInverses= false;
    }

    public boolean getAddInverses() {
        return this._addInverses;
    }

    public UnitConversionComplexType[] getUnitConversion() {
        UnitConversionComplexType[] array = new UnitConversionComplexType[0];
        // A zero-length array makes toArray allocate a new one of the exact size and element type.
        // After two adds, the result has length 2, in add order, and changing it leaves the list
        // untouched.
        return (UnitConversionComplexType[]) this._unitConversionList.toArray(array);
    }

    public boolean hasAddInverses() {
        return this._has_addInverses;
    }

    public void setAddInverses(final boolean addInverses) {
        this._addInverses = addInverses;
        // Setting a value also marks it present, so hasAddInverses returns true even after
        // setAddInverses(false).
        this._has_addInverses = true;
    }

}
