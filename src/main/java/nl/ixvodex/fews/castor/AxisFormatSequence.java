/*
 * An empty serializable class with no fields or methods; AxisFormatSequenceDescriptor maps it as a
 * sequence with no child elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AxisFormatSequence.
 */
public class AxisFormatSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AxisFormatSequence() {
        // Nothing to initialise beyond Object.
        super();
    } //-- nl.ixvodex.fews.castor.AxisFormatSequence()


      //-----------/
     //- Methods -/
    //-----------/


}
