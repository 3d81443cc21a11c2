package nl.ixvodex.fews.castor;

/**
 * Class AxisFormatSequence.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class AxisFormatSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AxisFormatSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
