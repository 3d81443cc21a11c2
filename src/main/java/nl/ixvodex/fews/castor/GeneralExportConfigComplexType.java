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

}
