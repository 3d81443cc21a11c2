package nl.ixvodex.fews.castor;

/**
 * Class ModifiableGroupComplexType.
 */
public class ModifiableGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.LocationAttributeComplexType> _attributeList;

    private java.lang.String _exportFileName;

    private java.util.List<nl.ixvodex.fews.castor.LocationAttributesChoice> _locationAttributesChoiceList;

    private nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice _modifiableGroupComplexTypeChoice;

    private nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2 _modifiableGroupComplexTypeChoice2;

    private java.lang.String _name;

    private java.lang.String _summaryFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiableGroupComplexType() {
        super();
        this._attributeList = new java.util.ArrayList<nl.ixvodex.fews.castor.LocationAttributeComplexType>();
        this._locationAttributesChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.LocationAttributesChoice>();
    } //-- nl.ixvodex.fews.castor.ModifiableGroupComplexType()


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
            final nl.ixvodex.fews.castor.LocationAttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        this._attributeList.add(vAttribute);
    }

    /**
     * Method addLocationAttributesChoice.
     * 
     * @param vLocationAttributesChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationAttributesChoice(
            final nl.ixvodex.fews.castor.LocationAttributesChoice vLocationAttributesChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._locationAttributesChoiceList.add(vLocationAttributesChoice);
    }

    /**
     * Method getAttribute.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.LocationAttributeComplexType at the given index
     */
    public nl.ixvodex.fews.castor.LocationAttributeComplexType getAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._attributeList.size()) {
            throw new IndexOutOfBoundsException("getAttribute: Index value '" + index + "' not in range [0.." + (this._attributeList.size() - 1) + "]");
        }

        return this._attributeList.get(index);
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
    public nl.ixvodex.fews.castor.LocationAttributeComplexType[] getAttribute(
    ) {
        nl.ixvodex.fews.castor.LocationAttributeComplexType[] array = new nl.ixvodex.fews.castor.LocationAttributeComplexType[0];
        return this._attributeList.toArray(array);
    }

    /**
     * Method getAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeCount(
    ) {
        return this._attributeList.size();
    }

    /**
     * Returns the value of field 'exportFileName'.
     * 
     * @return the value of field 'ExportFileName'.
     */
    public java.lang.String getExportFileName(
    ) {
        return this._exportFileName;
    }

    /**
     * Method getLocationAttributesChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LocationAttributesChoice[] getLocationAttributesChoice(
    ) {
        nl.ixvodex.fews.castor.LocationAttributesChoice[] array = new nl.ixvodex.fews.castor.LocationAttributesChoice[0];
        return this._locationAttributesChoiceList.toArray(array);
    }

    /**
     * Returns the value of field 'modifiableGroupComplexTypeChoice'.
     * 
     * @return the value of field 'ModifiableGroupComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice getModifiableGroupComplexTypeChoice(
    ) {
        return this._modifiableGroupComplexTypeChoice;
    }

    /**
     * Returns the value of field 'modifiableGroupComplexTypeChoice2'.
     * 
     * @return the value of field 'ModifiableGroupComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2 getModifiableGroupComplexTypeChoice2(
    ) {
        return this._modifiableGroupComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'summaryFunction'.
     * 
     * @return the value of field 'SummaryFunction'.
     */
    public java.lang.String getSummaryFunction(
    ) {
        return this._summaryFunction;
    }

    /**
     * Sets the value of field 'exportFileName'.
     * 
     * @param exportFileName the value of field 'exportFileName'.
     */
    public void setExportFileName(
            final java.lang.String exportFileName) {
        this._exportFileName = exportFileName;
    }

    /**
     * Sets the value of field 'modifiableGroupComplexTypeChoice'.
     * 
     * @param modifiableGroupComplexTypeChoice the value of field 'modifiableGroupComplexTypeChoice'.
     */
    public void setModifiableGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice modifiableGroupComplexTypeChoice) {
        this._modifiableGroupComplexTypeChoice = modifiableGroupComplexTypeChoice;
    }

    /**
     * Sets the value of field 'modifiableGroupComplexTypeChoice2'.
     * 
     * @param modifiableGroupComplexTypeChoice2 the value of field 'modifiableGroupComplexTypeChoice2'.
     */
    public void setModifiableGroupComplexTypeChoice2(
            final nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2 modifiableGroupComplexTypeChoice2) {
        this._modifiableGroupComplexTypeChoice2 = modifiableGroupComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'summaryFunction'.
     * 
     * @param summaryFunction the value of field 'summaryFunction'.
     */
    public void setSummaryFunction(
            final java.lang.String summaryFunction) {
        this._summaryFunction = summaryFunction;
    }

}
