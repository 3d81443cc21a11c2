package nl.ixvodex.fews.castor;

/**
 * Class PropertiesComplexTypeChoice.
 */
public class PropertiesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PropertiesComplexTypeChoiceItem _propertiesComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertiesComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PropertiesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'propertiesComplexTypeChoiceItem'.
     * 
     * @return the value of field 'PropertiesComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexTypeChoiceItem getPropertiesComplexTypeChoiceItem(
    ) {
        return this._propertiesComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'propertiesComplexTypeChoiceItem'.
     * 
     * @param propertiesComplexTypeChoiceItem the value of field 'propertiesComplexTypeChoiceItem'.
     */
    public void setPropertiesComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoiceItem propertiesComplexTypeChoiceItem) {
        this._propertiesComplexTypeChoiceItem = propertiesComplexTypeChoiceItem;
    }

}
