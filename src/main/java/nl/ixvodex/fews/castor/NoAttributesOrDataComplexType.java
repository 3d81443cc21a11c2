package nl.ixvodex.fews.castor;

/**
 * Class NoAttributesOrDataComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class NoAttributesOrDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public NoAttributesOrDataComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
