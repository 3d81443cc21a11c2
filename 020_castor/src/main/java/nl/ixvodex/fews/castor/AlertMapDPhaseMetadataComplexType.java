package nl.ixvodex.fews.castor;

/**
 * Class AlertMapDPhaseMetadataComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class AlertMapDPhaseMetadataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _attributeList.
     */
    private java.util.ArrayList _attributeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AlertMapDPhaseMetadataComplexType() {
        super();
        this._attributeList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.util.Enumeration enumerateAttribute() {
        return java.util.Collections.enumeration(this._attributeList);
    }

}
