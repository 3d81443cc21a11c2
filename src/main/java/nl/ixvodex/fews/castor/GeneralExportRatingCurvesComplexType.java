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

    private java.lang.String _relativePeriod;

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
    public java.lang.String getRelativePeriod(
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

}
