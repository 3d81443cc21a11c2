package nl.ixvodex.fews.castor;

/**
 * Class WaterMlComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WaterMlComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WaterMlComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
