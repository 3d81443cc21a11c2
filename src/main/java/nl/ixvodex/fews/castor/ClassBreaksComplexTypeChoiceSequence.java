package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksComplexTypeChoiceSequence.
 */
public class ClassBreaksComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _lowerValueList;

    private java.lang.String _lowerColor;

    private java.lang.String _upperColor;

    private int _lowerOpaquenessPercentage;

    /**
     * keeps track of state for field: _lowerOpaquenessPercentage
     */
    private boolean _hasLowerOpaquenessPercentage;

    private int _upperOpaquenessPercentage;

    /**
     * keeps track of state for field: _upperOpaquenessPercentage
     */
    private boolean _hasUpperOpaquenessPercentage;

    private int _lowerSymbolSize;

    /**
     * keeps track of state for field: _lowerSymbolSize
     */
    private boolean _hasLowerSymbolSize;

    private int _upperSymbolSize;

    /**
     * keeps track of state for field: _upperSymbolSize
     */
    private boolean _hasUpperSymbolSize;

    private nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem _classBreaksComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksComplexTypeChoiceSequence() {
        super();
        this._lowerValueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLowerValue.
     * 
     * @param vLowerValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLowerValue(
            final float vLowerValue)
    throws java.lang.IndexOutOfBoundsException {
        this._lowerValueList.add(java.lang.Float.valueOf(vLowerValue));
    }

    /**
     */
    public void deleteLowerOpaquenessPercentage(
    ) {
        this._hasLowerOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteLowerSymbolSize(
    ) {
        this._hasLowerSymbolSize= false;
    }

    /**
     */
    public void deleteUpperOpaquenessPercentage(
    ) {
        this._hasUpperOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteUpperSymbolSize(
    ) {
        this._hasUpperSymbolSize= false;
    }

    /**
     * Returns the value of field 'classBreaksComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ClassBreaksComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem getClassBreaksComplexTypeChoiceItem(
    ) {
        return this._classBreaksComplexTypeChoiceItem;
    }

    /**
     * Returns the value of field 'lowerColor'.
     * 
     * @return the value of field 'LowerColor'.
     */
    public java.lang.String getLowerColor(
    ) {
        return this._lowerColor;
    }

    /**
     * Returns the value of field 'lowerOpaquenessPercentage'.
     * 
     * @return the value of field 'LowerOpaquenessPercentage'.
     */
    public int getLowerOpaquenessPercentage(
    ) {
        return this._lowerOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'lowerSymbolSize'.
     * 
     * @return the value of field 'LowerSymbolSize'.
     */
    public int getLowerSymbolSize(
    ) {
        return this._lowerSymbolSize;
    }

    /**
     * Method getLowerValue.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getLowerValue(
    ) {
        int size = this._lowerValueList.size();
        float[] array = new float[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Float) this._lowerValueList.get(index)).floatValue();
        }
        return array;
    }

    /**
     * Method getLowerValueCount.
     * 
     * @return the size of this collection
     */
    public int getLowerValueCount(
    ) {
        return this._lowerValueList.size();
    }

    /**
     * Returns the value of field 'upperColor'.
     * 
     * @return the value of field 'UpperColor'.
     */
    public java.lang.String getUpperColor(
    ) {
        return this._upperColor;
    }

    /**
     * Returns the value of field 'upperOpaquenessPercentage'.
     * 
     * @return the value of field 'UpperOpaquenessPercentage'.
     */
    public int getUpperOpaquenessPercentage(
    ) {
        return this._upperOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'upperSymbolSize'.
     * 
     * @return the value of field 'UpperSymbolSize'.
     */
    public int getUpperSymbolSize(
    ) {
        return this._upperSymbolSize;
    }

    /**
     * Method hasLowerOpaquenessPercentage.
     * 
     * @return true if at least one LowerOpaquenessPercentage has been added
     */
    public boolean hasLowerOpaquenessPercentage(
    ) {
        return this._hasLowerOpaquenessPercentage;
    }

    /**
     * Method hasLowerSymbolSize.
     * 
     * @return true if at least one LowerSymbolSize has been added
     */
    public boolean hasLowerSymbolSize(
    ) {
        return this._hasLowerSymbolSize;
    }

    /**
     * Method hasUpperOpaquenessPercentage.
     * 
     * @return true if at least one UpperOpaquenessPercentage has been added
     */
    public boolean hasUpperOpaquenessPercentage(
    ) {
        return this._hasUpperOpaquenessPercentage;
    }

    /**
     * Method hasUpperSymbolSize.
     * 
     * @return true if at least one UpperSymbolSize has been added
     */
    public boolean hasUpperSymbolSize(
    ) {
        return this._hasUpperSymbolSize;
    }

    /**
     * Sets the value of field 'classBreaksComplexTypeChoiceItem'.
     * 
     * @param classBreaksComplexTypeChoiceItem the value of field 'classBreaksComplexTypeChoiceItem'.
     */
    public void setClassBreaksComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem classBreaksComplexTypeChoiceItem) {
        this._classBreaksComplexTypeChoiceItem = classBreaksComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'lowerColor'.
     * 
     * @param lowerColor the value of field 'lowerColor'.
     */
    public void setLowerColor(
            final java.lang.String lowerColor) {
        this._lowerColor = lowerColor;
    }

    /**
     * Sets the value of field 'lowerOpaquenessPercentage'.
     * 
     * @param lowerOpaquenessPercentage the value of field 'lowerOpaquenessPercentage'.
     */
    public void setLowerOpaquenessPercentage(
            final int lowerOpaquenessPercentage) {
        this._lowerOpaquenessPercentage = lowerOpaquenessPercentage;
        this._hasLowerOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'lowerSymbolSize'.
     * 
     * @param lowerSymbolSize the value of field 'lowerSymbolSize'.
     */
    public void setLowerSymbolSize(
            final int lowerSymbolSize) {
        this._lowerSymbolSize = lowerSymbolSize;
        this._hasLowerSymbolSize = true;
    }

    /**
     * Sets the value of field 'upperColor'.
     * 
     * @param upperColor the value of field 'upperColor'.
     */
    public void setUpperColor(
            final java.lang.String upperColor) {
        this._upperColor = upperColor;
    }

    /**
     * Sets the value of field 'upperOpaquenessPercentage'.
     * 
     * @param upperOpaquenessPercentage the value of field 'upperOpaquenessPercentage'.
     */
    public void setUpperOpaquenessPercentage(
            final int upperOpaquenessPercentage) {
        this._upperOpaquenessPercentage = upperOpaquenessPercentage;
        this._hasUpperOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'upperSymbolSize'.
     * 
     * @param upperSymbolSize the value of field 'upperSymbolSize'.
     */
    public void setUpperSymbolSize(
            final int upperSymbolSize) {
        this._upperSymbolSize = upperSymbolSize;
        this._hasUpperSymbolSize = true;
    }

}
