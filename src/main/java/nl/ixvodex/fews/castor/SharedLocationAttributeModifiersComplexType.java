package nl.ixvodex.fews.castor;

/**
 * Class SharedLocationAttributeModifiersComplexType.
 */
public class SharedLocationAttributeModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _attributeList;

    private nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexTypeChoice _sharedLocationAttributeModifiersComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SharedLocationAttributeModifiersComplexType() {
        super();
        this._attributeList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexType()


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
     * Method getAttribute.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getAttribute(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._attributeList.toArray(array);
    }

    /**
     * Returns the value of field 'sharedLocationAttributeModifiersComplexTypeChoice'.
     * 
     * @return the value of field 'SharedLocationAttributeModifiersComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexTypeChoice getSharedLocationAttributeModifiersComplexTypeChoice(
    ) {
        return this._sharedLocationAttributeModifiersComplexTypeChoice;
    }

    /**
     * Sets the value of field 'sharedLocationAttributeModifiersComplexTypeChoice'.
     * 
     * @param sharedLocationAttributeModifiersComplexTypeChoice the value of field 'sharedLocationAttributeModifiersComplexTypeChoice'.
     */
    public void setSharedLocationAttributeModifiersComplexTypeChoice(
            final nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexTypeChoice sharedLocationAttributeModifiersComplexTypeChoice) {
        this._sharedLocationAttributeModifiersComplexTypeChoice = sharedLocationAttributeModifiersComplexTypeChoice;
    }

}
