/*
 * Has no fields and no behaviour beyond construction, so an instance carries no data. Its
 * descriptor maps it to an element with no declared content.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ArchiveAttributeComplexType.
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
    } //-- nl.ixvodex.fews.castor.ArchiveAttributeComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
