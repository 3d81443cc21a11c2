package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportRatingCurvesComplexType.
 */
public class GeneralExportRatingCurvesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _unitConversionsId;

    private nl.ixvodex.fews.castor.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    private nl.ixvodex.fews.castor.PrefixComplexType _prefix;

    private boolean _includeModifiers;

    /**
     * keeps track of state for field: _includeModifiers
     */
    private boolean _hasIncludeModifiers;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportRatingCurvesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIncludeModifiers(
    ) {
        this._hasIncludeModifiers = false;
    }

    /**
     * Returns the value of field 'includeModifiers'.
     * 
     * @return the value of field 'IncludeModifiers'.
     */
    public boolean getIncludeModifiers(
    ) {
        return this._includeModifiers;
    }

    /**
     * Returns the value of field 'prefix'.
     * 
     * @return the value of field 'Prefix'.
     */
    public nl.ixvodex.fews.castor.PrefixComplexType getPrefix(
    ) {
        return this._prefix;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'SharedGeneralSettingsGroup'.
     */
    public nl.ixvodex.fews.castor.SharedGeneralSettingsGroup getSharedGeneralSettingsGroup(
    ) {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Returns the value of field 'unitConversionsId'.
     * 
     * @return the value of field 'UnitConversionsId'.
     */
    public java.lang.String getUnitConversionsId(
    ) {
        return this._unitConversionsId;
    }

    /**
     * Method hasIncludeModifiers.
     * 
     * @return true if at least one IncludeModifiers has been added
     */
    public boolean hasIncludeModifiers(
    ) {
        return this._hasIncludeModifiers;
    }

    /**
     * Sets the value of field 'includeModifiers'.
     * 
     * @param includeModifiers the value of field 'includeModifiers'.
     */
    public void setIncludeModifiers(
            final boolean includeModifiers) {
        this._includeModifiers = includeModifiers;
        this._hasIncludeModifiers = true;
    }

    /**
     * Sets the value of field 'prefix'.
     * 
     * @param prefix the value of field 'prefix'.
     */
    public void setPrefix(
            final nl.ixvodex.fews.castor.PrefixComplexType prefix) {
        this._prefix = prefix;
    }

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final nl.ixvodex.fews.castor.SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Sets the value of field 'unitConversionsId'.
     * 
     * @param unitConversionsId the value of field 'unitConversionsId'.
     */
    public void setUnitConversionsId(
            final java.lang.String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    }

}
