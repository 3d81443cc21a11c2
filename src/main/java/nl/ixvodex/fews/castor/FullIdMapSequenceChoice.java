package nl.ixvodex.fews.castor;

/**
 * Class FullIdMapSequenceChoice.
 */
public class FullIdMapSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem _fullIdMapSequenceChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public FullIdMapSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.FullIdMapSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fullIdMapSequenceChoiceItem'.
     * 
     * @return the value of field 'FullIdMapSequenceChoiceItem'.
     */
    public nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem getFullIdMapSequenceChoiceItem(
    ) {
        return this._fullIdMapSequenceChoiceItem;
    }

    /**
     * Sets the value of field 'fullIdMapSequenceChoiceItem'.
     * 
     * @param fullIdMapSequenceChoiceItem the value of field 'fullIdMapSequenceChoiceItem'.
     */
    public void setFullIdMapSequenceChoiceItem(
            final nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem fullIdMapSequenceChoiceItem) {
        this._fullIdMapSequenceChoiceItem = fullIdMapSequenceChoiceItem;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
