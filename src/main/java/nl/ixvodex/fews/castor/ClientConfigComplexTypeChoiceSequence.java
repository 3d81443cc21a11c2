/*
 * Wraps a single ClientConfigComplexTypeChoiceSequenceChoice reference so it can travel as one
 * serializable value and be read back through its getter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClientConfigComplexTypeChoiceSequence.
 */
public class ClientConfigComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequenceChoice _clientConfigComplexTypeChoiceSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConfigComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'clientConfigComplexTypeChoiceSequenceChoice'.
     * 
     * @return the value of field 'ClientConfigComplexTypeChoiceSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequenceChoice getClientConfigComplexTypeChoiceSequenceChoice(
    ) {
        // Returns the held choice as stored, without copying it. Nothing in this class assigns the
        // field, so it stays null until it is set.
        return this._clientConfigComplexTypeChoiceSequenceChoice;
    }

}
