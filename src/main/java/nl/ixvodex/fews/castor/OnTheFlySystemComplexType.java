package nl.ixvodex.fews.castor;

/**
 * Class OnTheFlySystemComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class OnTheFlySystemComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public OnTheFlySystemComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
