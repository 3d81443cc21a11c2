package nl.ixvodex.fews.castor;

/**
 * Class CompactIdMapSequenceChoice2.
 */
public class CompactIdMapSequenceChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item _compactIdMapSequenceChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public CompactIdMapSequenceChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compactIdMapSequenceChoice2Item'.
     * 
     * @return the value of field 'CompactIdMapSequenceChoice2Item'.
     */
    public nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item getCompactIdMapSequenceChoice2Item(
    ) {
        return this._compactIdMapSequenceChoice2Item;
    }

    /**
     * Sets the value of field 'compactIdMapSequenceChoice2Item'.
     * 
     * @param compactIdMapSequenceChoice2Item the value of field 'compactIdMapSequenceChoice2Item'.
     */
    public void setCompactIdMapSequenceChoice2Item(
            final nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item compactIdMapSequenceChoice2Item) {
        this._compactIdMapSequenceChoice2Item = compactIdMapSequenceChoice2Item;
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
