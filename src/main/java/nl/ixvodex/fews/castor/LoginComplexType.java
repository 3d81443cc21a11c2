/*
 * Serializable type with no fields and no methods of its own; an instance holds no data beyond its
 * class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LoginComplexType.
 */
public class LoginComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LoginComplexType() {
        // Nothing to initialize beyond the superclass constructor.
        super();
    } //-- nl.ixvodex.fews.castor.LoginComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
