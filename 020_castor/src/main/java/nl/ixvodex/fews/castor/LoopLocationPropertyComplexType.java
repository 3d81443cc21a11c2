package nl.ixvodex.fews.castor;

/**
 * Class LoopLocationPropertyComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LoopLocationPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LoopLocationPropertyComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
