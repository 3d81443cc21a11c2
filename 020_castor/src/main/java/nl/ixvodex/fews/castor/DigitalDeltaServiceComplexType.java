package nl.ixvodex.fews.castor;

/**
 * Class DigitalDeltaServiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DigitalDeltaServiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DigitalDeltaServiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
