package nl.ixvodex.fews.castor;

/**
 * Class InitialValueAttributesSequence.
 */
public class InitialValueAttributesSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _initialValueAttributeId;

    private nl.ixvodex.fews.castor.InitialValueAttributesSequenceSequence _initialValueAttributesSequenceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public InitialValueAttributesSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.InitialValueAttributesSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'initialValueAttributeId'.
     * 
     * @return the value of field 'InitialValueAttributeId'.
     */
    public java.lang.String getInitialValueAttributeId(
    ) {
        return this._initialValueAttributeId;
    }

    /**
     * Returns the value of field 'initialValueAttributesSequenceSequence'.
     * 
     * @return the value of field 'InitialValueAttributesSequenceSequence'.
     */
    public nl.ixvodex.fews.castor.InitialValueAttributesSequenceSequence getInitialValueAttributesSequenceSequence(
    ) {
        return this._initialValueAttributesSequenceSequence;
    }

}
