package nl.ixvodex.fews.castor;

/**
 * Class LoginComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LoginComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LoginComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
