package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationComplexTypeChoice.
 */
public class SecondaryValidationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem _secondaryValidationComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SecondaryValidationComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'secondaryValidationComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SecondaryValidationComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem getSecondaryValidationComplexTypeChoiceItem(
    ) {
        return this._secondaryValidationComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'secondaryValidationComplexTypeChoiceItem'.
     * 
     * @param secondaryValidationComplexTypeChoiceItem the value of field 'secondaryValidationComplexTypeChoiceItem'.
     */
    public void setSecondaryValidationComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem secondaryValidationComplexTypeChoiceItem) {
        this._secondaryValidationComplexTypeChoiceItem = secondaryValidationComplexTypeChoiceItem;
    }

}
