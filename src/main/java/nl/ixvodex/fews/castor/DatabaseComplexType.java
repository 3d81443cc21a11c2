/*
 * Empty serializable type with only a no-argument constructor; DatabaseComplexTypeDescriptor maps
 * it as an XML sequence that has no field descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DatabaseComplexType.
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
    } //-- nl.ixvodex.fews.castor.DatabaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
