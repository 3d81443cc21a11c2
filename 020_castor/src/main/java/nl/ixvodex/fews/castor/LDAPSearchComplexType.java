package nl.ixvodex.fews.castor;

/**
 * Class LDAPSearchComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LDAPSearchComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LDAPSearchComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
