package nl.ixvodex.fews.castor;

/**
 * Class AlertMapDPhaseMetadataComplexType.
 */
public class AlertMapDPhaseMetadataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _attributeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AlertMapDPhaseMetadataComplexType() {
        super();
        this._attributeList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AlertMapDPhaseMetadataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAttribute.
     * 
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttribute(
            final java.lang.String vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        this._attributeList.add(vAttribute);
    }

    /**
     * Method enumerateAttribute.
     * 
     * @return an Enumeration over all
     * java.lang.String elements
     */
    public java.util.Enumeration enumerateAttribute(
    ) {
        return java.util.Collections.enumeration(this._attributeList);
    }

    /**
     * Method getAttribute.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getAttribute(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._attributeList.toArray(array);
    }

}
