package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalThresholdComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LongitudinalThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LongitudinalThresholdComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
