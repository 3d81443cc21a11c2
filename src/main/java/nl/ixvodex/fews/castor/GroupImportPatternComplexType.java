/*
 * Serializable class that declares no fields, accessors or other methods, so an instance carries
 * no state of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GroupImportPatternComplexType.
 */
public class GroupImportPatternComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupImportPatternComplexType() {
        // Nothing is initialized here beyond the Object constructor, because the class declares no
        // fields.
        super();
    } //-- nl.ixvodex.fews.castor.GroupImportPatternComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
