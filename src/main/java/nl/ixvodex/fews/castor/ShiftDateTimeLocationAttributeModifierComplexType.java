package nl.ixvodex.fews.castor;

/**
 * Class ShiftDateTimeLocationAttributeModifierComplexType.
 */
public class ShiftDateTimeLocationAttributeModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeId;

    private java.lang.String _customLabel;

    private nl.ixvodex.fews.castor.DefaultModifierTimeComplexType _defaultModifierTime;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _editablePeriodTimeSeries;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.TimeShiftComplexType _offsetValidTime;

    private nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice _shiftDateTimeLocationAttributeModifierComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShiftDateTimeLocationAttributeModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeId'.
     * 
     * @return the value of field 'AttributeId'.
     */
    public java.lang.String getAttributeId(
    ) {
        return this._attributeId;
    }

    /**
     * Returns the value of field 'customLabel'.
     * 
     * @return the value of field 'CustomLabel'.
     */
    public java.lang.String getCustomLabel(
    ) {
        return this._customLabel;
    }

    /**
     * Returns the value of field 'defaultModifierTime'.
     * 
     * @return the value of field 'DefaultModifierTime'.
     */
    public nl.ixvodex.fews.castor.DefaultModifierTimeComplexType getDefaultModifierTime(
    ) {
        return this._defaultModifierTime;
    }

    /**
     * Returns the value of field 'editablePeriodTimeSeries'.
     * 
     * @return the value of field 'EditablePeriodTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getEditablePeriodTimeSeries(
    ) {
        return this._editablePeriodTimeSeries;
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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'offsetValidTime'.
     * 
     * @return the value of field 'OffsetValidTime'.
     */
    public nl.ixvodex.fews.castor.TimeShiftComplexType getOffsetValidTime(
    ) {
        return this._offsetValidTime;
    }

    /**
     * Returns the value of field 'shiftDateTimeLocationAttributeModifierComplexTypeChoice'.
     * 
     * @return the value of field 'ShiftDateTimeLocationAttributeModifierComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice getShiftDateTimeLocationAttributeModifierComplexTypeChoice(
    ) {
        return this._shiftDateTimeLocationAttributeModifierComplexTypeChoice;
    }

    /**
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

    /**
     * Sets the value of field 'customLabel'.
     * 
     * @param customLabel the value of field 'customLabel'.
     */
    public void setCustomLabel(
            final java.lang.String customLabel) {
        this._customLabel = customLabel;
    }

    /**
     * Sets the value of field 'defaultModifierTime'.
     * 
     * @param defaultModifierTime the value of field 'defaultModifierTime'.
     */
    public void setDefaultModifierTime(
            final nl.ixvodex.fews.castor.DefaultModifierTimeComplexType defaultModifierTime) {
        this._defaultModifierTime = defaultModifierTime;
    }

    /**
     * Sets the value of field 'editablePeriodTimeSeries'.
     * 
     * @param editablePeriodTimeSeries the value of field 'editablePeriodTimeSeries'.
     */
    public void setEditablePeriodTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType editablePeriodTimeSeries) {
        this._editablePeriodTimeSeries = editablePeriodTimeSeries;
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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'offsetValidTime'.
     * 
     * @param offsetValidTime the value of field 'offsetValidTime'.
     */
    public void setOffsetValidTime(
            final nl.ixvodex.fews.castor.TimeShiftComplexType offsetValidTime) {
        this._offsetValidTime = offsetValidTime;
    }

    /**
     * Sets the value of field 'shiftDateTimeLocationAttributeModifierComplexTypeChoice'.
     * 
     * @param shiftDateTimeLocationAttributeModifierComplexTypeChoice the value of field 'shiftDateTimeLocationAttributeModifierComplexTypeChoice'.
     */
    public void setShiftDateTimeLocationAttributeModifierComplexTypeChoice(
            final nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice shiftDateTimeLocationAttributeModifierComplexTypeChoice) {
        this._shiftDateTimeLocationAttributeModifierComplexTypeChoice = shiftDateTimeLocationAttributeModifierComplexTypeChoice;
    }

}
