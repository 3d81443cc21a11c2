package nl.ixvodex.fews.castor;

/**
 * Class DatabaseComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DatabaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
