package nl.ixvodex.fews.castor;

/**
 * Class GroupImportPatternComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class GroupImportPatternComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupImportPatternComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
