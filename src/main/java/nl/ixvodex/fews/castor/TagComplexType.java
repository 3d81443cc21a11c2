package nl.ixvodex.fews.castor;

/**
 * Class TagComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class TagComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public TagComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
