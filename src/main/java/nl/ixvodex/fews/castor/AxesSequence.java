/*
 * An empty serializable class with no fields or methods; AxesSequenceDescriptor maps it as a
 * sequence with no child elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AxesSequence.
 */
public class AxesSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AxesSequence() {
        // Nothing to initialise beyond Object.
        super();
    } //-- nl.ixvodex.fews.castor.AxesSequence()


      //-----------/
     //- Methods -/
    //-----------/


}
