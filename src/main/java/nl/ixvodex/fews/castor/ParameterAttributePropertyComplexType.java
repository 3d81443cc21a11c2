package nl.ixvodex.fews.castor;

/**
 * Class ParameterAttributePropertyComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ParameterAttributePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterAttributePropertyComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
