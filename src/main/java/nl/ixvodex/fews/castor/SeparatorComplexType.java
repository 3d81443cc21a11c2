package nl.ixvodex.fews.castor;

/**
 * Class SeparatorComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SeparatorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SeparatorComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
