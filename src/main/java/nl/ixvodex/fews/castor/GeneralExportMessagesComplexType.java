package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportMessagesComplexType.
 */
public class GeneralExportMessagesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportMessagesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralExportMessagesComplexType()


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
