/*
 * Empty serializable bean with no fields and no methods beyond a public no-argument constructor,
 * so its instances hold no state.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LDAPSearchComplexType.
 */
public class LDAPSearchComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LDAPSearchComplexType() {
        // Nothing to initialise here, because the class declares no fields.
        super();
    } //-- nl.ixvodex.fews.castor.LDAPSearchComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
