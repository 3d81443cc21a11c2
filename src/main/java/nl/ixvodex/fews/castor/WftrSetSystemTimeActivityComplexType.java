package nl.ixvodex.fews.castor;

/**
 * Class WftrSetSystemTimeActivityComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WftrSetSystemTimeActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrSetSystemTimeActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
