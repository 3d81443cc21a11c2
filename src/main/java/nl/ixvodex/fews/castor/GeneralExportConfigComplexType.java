package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportConfigComplexType.
 */
public class GeneralExportConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralExportConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final nl.ixvodex.fews.castor.SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

}
