package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksComplexType.
 */
public class ClassBreaksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksGroup _classBreaksGroup;

    private float _rescaleAroundOrdinalValue;

    /**
     * keeps track of state for field: _rescaleAroundOrdinalValue
     */
    private boolean _hasRescaleAroundOrdinalValue;

    private boolean _unitVisible;

    /**
     * keeps track of state for field: _unitVisible
     */
    private boolean _hasUnitVisible;

    private java.util.ArrayList _classBreaksComplexTypeChoiceList;

    private java.lang.String _missingValueColor;

    private double _missingValueOpaquenessPercentage;

    /**
     * keeps track of state for field: _missingValueOpaquenessPercentage
     */
    private boolean _hasMissingValueOpaquenessPercentage;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksComplexType() {
        super();
        this._classBreaksComplexTypeChoiceList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ClassBreaksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addClassBreaksComplexTypeChoice.
     * 
     * @param vClassBreaksComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addClassBreaksComplexTypeChoice(
            final nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice vClassBreaksComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._classBreaksComplexTypeChoiceList.add(vClassBreaksComplexTypeChoice);
    }

    /**
     */
    public void deleteMissingValueOpaquenessPercentage(
    ) {
        this._hasMissingValueOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteRescaleAroundOrdinalValue(
    ) {
        this._hasRescaleAroundOrdinalValue= false;
    }

    /**
     */
    public void deleteUnitVisible(
    ) {
        this._hasUnitVisible= false;
    }

    /**
     * Method getClassBreaksComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice getClassBreaksComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._classBreaksComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getClassBreaksComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._classBreaksComplexTypeChoiceList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice) _classBreaksComplexTypeChoiceList.get(index);
    }

    /**
     * Method getClassBreaksComplexTypeChoice.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice[] getClassBreaksComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice[] array = new nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice[0];
        return (nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice[]) this._classBreaksComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getClassBreaksComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getClassBreaksComplexTypeChoiceCount(
    ) {
        return this._classBreaksComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'classBreaksGroup'.
     * 
     * @return the value of field 'ClassBreaksGroup'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksGroup getClassBreaksGroup(
    ) {
        return this._classBreaksGroup;
    }

    /**
     * Returns the value of field 'missingValueColor'.
     * 
     * @return the value of field 'MissingValueColor'.
     */
    public java.lang.String getMissingValueColor(
    ) {
        return this._missingValueColor;
    }

    /**
     * Returns the value of field 'missingValueOpaquenessPercentage'.
     * 
     * @return the value of field 'MissingValueOpaquenessPercentage'.
     */
    public double getMissingValueOpaquenessPercentage(
    ) {
        return this._missingValueOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'rescaleAroundOrdinalValue'.
     * 
     * @return the value of field 'RescaleAroundOrdinalValue'.
     */
    public float getRescaleAroundOrdinalValue(
    ) {
        return this._rescaleAroundOrdinalValue;
    }

    /**
     * Returns the value of field 'unitVisible'.
     * 
     * @return the value of field 'UnitVisible'.
     */
    public boolean getUnitVisible(
    ) {
        return this._unitVisible;
    }

    /**
     * Method hasMissingValueOpaquenessPercentage.
     * 
     * @return true if at least one MissingValueOpaquenessPercentage has been added
     */
    public boolean hasMissingValueOpaquenessPercentage(
    ) {
        return this._hasMissingValueOpaquenessPercentage;
    }

    /**
     * Method hasRescaleAroundOrdinalValue.
     * 
     * @return true if at least one RescaleAroundOrdinalValue has been added
     */
    public boolean hasRescaleAroundOrdinalValue(
    ) {
        return this._hasRescaleAroundOrdinalValue;
    }

    /**
     * Method hasUnitVisible.
     * 
     * @return true if at least one UnitVisible has been added
     */
    public boolean hasUnitVisible(
    ) {
        return this._hasUnitVisible;
    }

    /**
     * Sets the value of field 'classBreaksGroup'.
     * 
     * @param classBreaksGroup the value of field 'classBreaksGroup'.
     */
    public void setClassBreaksGroup(
            final nl.ixvodex.fews.castor.ClassBreaksGroup classBreaksGroup) {
        this._classBreaksGroup = classBreaksGroup;
    }

    /**
     * Sets the value of field 'missingValueColor'.
     * 
     * @param missingValueColor the value of field 'missingValueColor'.
     */
    public void setMissingValueColor(
            final java.lang.String missingValueColor) {
        this._missingValueColor = missingValueColor;
    }

    /**
     * Sets the value of field 'missingValueOpaquenessPercentage'.
     * 
     * @param missingValueOpaquenessPercentage the value of field 'missingValueOpaquenessPercentage'.
     */
    public void setMissingValueOpaquenessPercentage(
            final double missingValueOpaquenessPercentage) {
        this._missingValueOpaquenessPercentage = missingValueOpaquenessPercentage;
        this._hasMissingValueOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'rescaleAroundOrdinalValue'.
     * 
     * @param rescaleAroundOrdinalValue the value of field 'rescaleAroundOrdinalValue'.
     */
    public void setRescaleAroundOrdinalValue(
            final float rescaleAroundOrdinalValue) {
        this._rescaleAroundOrdinalValue = rescaleAroundOrdinalValue;
        this._hasRescaleAroundOrdinalValue = true;
    }

    /**
     * Sets the value of field 'unitVisible'.
     * 
     * @param unitVisible the value of field 'unitVisible'.
     */
    public void setUnitVisible(
            final boolean unitVisible) {
        this._unitVisible = unitVisible;
        this._hasUnitVisible = true;
    }

}
