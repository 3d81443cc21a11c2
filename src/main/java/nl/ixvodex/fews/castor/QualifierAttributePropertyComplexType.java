package nl.ixvodex.fews.castor;

/**
 * Class QualifierAttributePropertyComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class QualifierAttributePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierAttributePropertyComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
