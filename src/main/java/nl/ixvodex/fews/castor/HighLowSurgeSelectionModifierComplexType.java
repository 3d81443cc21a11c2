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

    private boolean _resolveInPlots;

    private boolean _has_resolveInPlots;

    private boolean _onlyApplyLastModifier;

    private boolean _has_onlyApplyLastModifier;

    private nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType _modifierColumn;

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
            final nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType vReferenceColumn)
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
    public nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType getModifierColumn(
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
    public boolean hasOnlyApplyLastModifier(
    ) {
        return this._has_onlyApplyLastModifier;
    }

    public void deleteOnlyApplyLastModifier(
    ) {
        this._has_onlyApplyLastModifier = false;
    }

    public boolean hasResolveInPlots(
    ) {
        return this._has_resolveInPlots;
    }

    public void deleteResolveInPlots(
    ) {
        this._has_resolveInPlots = false;
    }

    public boolean getOnlyApplyLastModifier(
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
    public nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType getReferenceColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._referenceColumnList.size()) {
            throw new IndexOutOfBoundsException("getReferenceColumn: Index value '" + index + "' not in range [0.." + (this._referenceColumnList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType) _referenceColumnList.get(index);
    }

    /**
     * Method getReferenceColumn.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType[] getReferenceColumn(
    ) {
        nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType[] array = new nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType[0];
        return (nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType[]) this._referenceColumnList.toArray(array);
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
    public boolean getResolveInPlots(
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
            final nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType modifierColumn) {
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
            final boolean onlyApplyLastModifier) {
        this._onlyApplyLastModifier = onlyApplyLastModifier;
        this._has_onlyApplyLastModifier = true;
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
            final boolean resolveInPlots) {
        this._resolveInPlots = resolveInPlots;
        this._has_resolveInPlots = true;
    }

}
