package nl.ixvodex.fews.castor;

/**
 * Class ArchiveAttributeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ArchiveAttributeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveAttributeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
