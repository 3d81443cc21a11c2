package nl.ixvodex.fews.castor;

/**
 * Class HighLowSurgeSelectionModifierComplexType.
 */
public class HighLowSurgeSelectionModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _resolveInPlots;

    private java.lang.String _onlyApplyLastModifier;

    private java.lang.String _modifierColumn;

    private java.util.ArrayList _referenceColumnList;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _expiryTime;

    private nl.ixvodex.fews.castor.PeriodModifierDatesGroup _periodModifierDatesGroup;

    private nl.ixvodex.fews.castor.AstronomicalNumberSelection _astronomicalNumberSelection;

    private java.lang.String _correctionTimeLocationAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public HighLowSurgeSelectionModifierComplexType() {
        super();
        this._referenceColumnList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addReferenceColumn.
     * 
     * @param vReferenceColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReferenceColumn(
            final java.lang.String vReferenceColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._referenceColumnList.add(vReferenceColumn);
    }

    /**
     * Returns the value of field 'astronomicalNumberSelection'.
     * 
     * @return the value of field 'AstronomicalNumberSelection'.
     */
    public nl.ixvodex.fews.castor.AstronomicalNumberSelection getAstronomicalNumberSelection(
    ) {
        return this._astronomicalNumberSelection;
    }

    /**
     * Returns the value of field 'correctionTimeLocationAttributeId'.
     * 
     * @return the value of field 'CorrectionTimeLocationAttributeId'.
     */
    public java.lang.String getCorrectionTimeLocationAttributeId(
    ) {
        return this._correctionTimeLocationAttributeId;
    }

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getExpiryTime(
    ) {
        return this._expiryTime;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'modifierColumn'.
     * 
     * @return the value of field 'ModifierColumn'.
     */
    public java.lang.String getModifierColumn(
    ) {
        return this._modifierColumn;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'onlyApplyLastModifier'.
     * 
     * @return the value of field 'OnlyApplyLastModifier'.
     */
    public java.lang.String getOnlyApplyLastModifier(
    ) {
        return this._onlyApplyLastModifier;
    }

    /**
     * Returns the value of field 'periodModifierDatesGroup'.
     * 
     * @return the value of field 'PeriodModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.PeriodModifierDatesGroup getPeriodModifierDatesGroup(
    ) {
        return this._periodModifierDatesGroup;
    }

    /**
     * Method getReferenceColumn.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getReferenceColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._referenceColumnList.size()) {
            throw new IndexOutOfBoundsException("getReferenceColumn: Index value '" + index + "' not in range [0.." + (this._referenceColumnList.size() - 1) + "]");
        }

        return (java.lang.String) _referenceColumnList.get(index);
    }

    /**
     * Method getReferenceColumn.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getReferenceColumn(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._referenceColumnList.toArray(array);
    }

    /**
     * Method getReferenceColumnCount.
     * 
     * @return the size of this collection
     */
    public int getReferenceColumnCount(
    ) {
        return this._referenceColumnList.size();
    }

    /**
     * Returns the value of field 'resolveInPlots'.
     * 
     * @return the value of field 'ResolveInPlots'.
     */
    public java.lang.String getResolveInPlots(
    ) {
        return this._resolveInPlots;
    }

    /**
     * Sets the value of field 'astronomicalNumberSelection'.
     * 
     * @param astronomicalNumberSelection the value of field 'astronomicalNumberSelection'.
     */
    public void setAstronomicalNumberSelection(
            final nl.ixvodex.fews.castor.AstronomicalNumberSelection astronomicalNumberSelection) {
        this._astronomicalNumberSelection = astronomicalNumberSelection;
    }

    /**
     * Sets the value of field 'correctionTimeLocationAttributeId'.
     * 
     * @param correctionTimeLocationAttributeId the value of field 'correctionTimeLocationAttributeId'.
     */
    public void setCorrectionTimeLocationAttributeId(
            final java.lang.String correctionTimeLocationAttributeId) {
        this._correctionTimeLocationAttributeId = correctionTimeLocationAttributeId;
    }

    /**
     * Sets the value of field 'expiryTime'.
     * 
     * @param expiryTime the value of field 'expiryTime'.
     */
    public void setExpiryTime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType expiryTime) {
        this._expiryTime = expiryTime;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'modifierColumn'.
     * 
     * @param modifierColumn the value of field 'modifierColumn'.
     */
    public void setModifierColumn(
            final java.lang.String modifierColumn) {
        this._modifierColumn = modifierColumn;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'onlyApplyLastModifier'.
     * 
     * @param onlyApplyLastModifier the value of field 'onlyApplyLastModifier'.
     */
    public void setOnlyApplyLastModifier(
            final java.lang.String onlyApplyLastModifier) {
        this._onlyApplyLastModifier = onlyApplyLastModifier;
    }

    /**
     * Sets the value of field 'periodModifierDatesGroup'.
     * 
     * @param periodModifierDatesGroup the value of field 'periodModifierDatesGroup'.
     */
    public void setPeriodModifierDatesGroup(
            final nl.ixvodex.fews.castor.PeriodModifierDatesGroup periodModifierDatesGroup) {
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

    /**
     * Sets the value of field 'resolveInPlots'.
     * 
     * @param resolveInPlots the value of field 'resolveInPlots'.
     */
    public void setResolveInPlots(
            final java.lang.String resolveInPlots) {
        this._resolveInPlots = resolveInPlots;
    }

}
