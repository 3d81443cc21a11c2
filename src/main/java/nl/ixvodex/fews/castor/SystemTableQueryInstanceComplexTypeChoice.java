package nl.ixvodex.fews.castor;

/**
 * Class SystemTableQueryInstanceComplexTypeChoice.
 */
public class SystemTableQueryInstanceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoiceItem _systemTableQueryInstanceComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemTableQueryInstanceComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'systemTableQueryInstanceComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SystemTableQueryInstanceComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoiceItem getSystemTableQueryInstanceComplexTypeChoiceItem(
    ) {
        return this._systemTableQueryInstanceComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'systemTableQueryInstanceComplexTypeChoiceItem'.
     * 
     * @param systemTableQueryInstanceComplexTypeChoiceItem the value of field 'systemTableQueryInstanceComplexTypeChoiceItem'.
     */
    public void setSystemTableQueryInstanceComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoiceItem systemTableQueryInstanceComplexTypeChoiceItem) {
        this._systemTableQueryInstanceComplexTypeChoiceItem = systemTableQueryInstanceComplexTypeChoiceItem;
    }

}
