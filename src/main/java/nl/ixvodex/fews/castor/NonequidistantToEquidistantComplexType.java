package nl.ixvodex.fews.castor;

/**
 * Class NonequidistantToEquidistantComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class NonequidistantToEquidistantComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public NonequidistantToEquidistantComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
