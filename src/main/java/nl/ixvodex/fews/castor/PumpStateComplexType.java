package nl.ixvodex.fews.castor;

/**
 * Class PumpStateComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class PumpStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public PumpStateComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
