package nl.ixvodex.fews.castor;

/**
 * Class EnumerationModifierComplexType.
 */
public class EnumerationModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.EnumerationItemComplexType _enumeration;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;

    private nl.ixvodex.fews.castor.PeriodModifierDatesGroup _periodModifierDatesGroup;

    private java.lang.String _descriptionEnumeration;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnumerationModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnumerationModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'descriptionEnumeration'.
     * 
     * @return the value of field 'DescriptionEnumeration'.
     */
    public java.lang.String getDescriptionEnumeration(
    ) {
        return this._descriptionEnumeration;
    }

    /**
     * Returns the value of field 'enumeration'.
     * 
     * @return the value of field 'Enumeration'.
     */
    public nl.ixvodex.fews.castor.EnumerationItemComplexType getEnumeration(
    ) {
        return this._enumeration;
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
     * Returns the value of field 'periodModifierDatesGroup'.
     * 
     * @return the value of field 'PeriodModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.PeriodModifierDatesGroup getPeriodModifierDatesGroup(
    ) {
        return this._periodModifierDatesGroup;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'descriptionEnumeration'.
     * 
     * @param descriptionEnumeration the value of field 'descriptionEnumeration'.
     */
    public void setDescriptionEnumeration(
            final java.lang.String descriptionEnumeration) {
        this._descriptionEnumeration = descriptionEnumeration;
    }

    /**
     * Sets the value of field 'enumeration'.
     * 
     * @param enumeration the value of field 'enumeration'.
     */
    public void setEnumeration(
            final nl.ixvodex.fews.castor.EnumerationItemComplexType enumeration) {
        this._enumeration = enumeration;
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
     * Sets the value of field 'periodModifierDatesGroup'.
     * 
     * @param periodModifierDatesGroup the value of field 'periodModifierDatesGroup'.
     */
    public void setPeriodModifierDatesGroup(
            final nl.ixvodex.fews.castor.PeriodModifierDatesGroup periodModifierDatesGroup) {
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
