package nl.ixvodex.fews.castor;

/**
 * Class WftrNotContainsActivityComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WftrNotContainsActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrNotContainsActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
