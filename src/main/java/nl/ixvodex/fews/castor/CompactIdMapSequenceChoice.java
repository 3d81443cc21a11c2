package nl.ixvodex.fews.castor;

/**
 * Class CompactIdMapSequenceChoice.
 */
public class CompactIdMapSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem _compactIdMapSequenceChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public CompactIdMapSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.CompactIdMapSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compactIdMapSequenceChoiceItem'.
     * 
     * @return the value of field 'CompactIdMapSequenceChoiceItem'.
     */
    public nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem getCompactIdMapSequenceChoiceItem(
    ) {
        return this._compactIdMapSequenceChoiceItem;
    }

    /**
     * Sets the value of field 'compactIdMapSequenceChoiceItem'.
     * 
     * @param compactIdMapSequenceChoiceItem the value of field 'compactIdMapSequenceChoiceItem'.
     */
    public void setCompactIdMapSequenceChoiceItem(
            final nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem compactIdMapSequenceChoiceItem) {
        this._compactIdMapSequenceChoiceItem = compactIdMapSequenceChoiceItem;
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
