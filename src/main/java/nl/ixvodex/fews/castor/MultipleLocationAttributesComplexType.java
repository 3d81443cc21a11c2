package nl.ixvodex.fews.castor;

/**
 * Class MultipleLocationAttributesComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class MultipleLocationAttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleLocationAttributesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
