package nl.ixvodex.fews.castor;

/**
 * Class InitialValueAttributesSequenceSequence.
 */
public class InitialValueAttributesSequenceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _lookupAttributeId;

    private java.lang.String _lookupText;


      //----------------/
     //- Constructors -/
    //----------------/

    public InitialValueAttributesSequenceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.InitialValueAttributesSequenceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lookupAttributeId'.
     * 
     * @return the value of field 'LookupAttributeId'.
     */
    public java.lang.String getLookupAttributeId(
    ) {
        return this._lookupAttributeId;
    }

    /**
     * Returns the value of field 'lookupText'.
     * 
     * @return the value of field 'LookupText'.
     */
    public java.lang.String getLookupText(
    ) {
        return this._lookupText;
    }

}
