package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeModifierComplexType.
 */
public class LocationAttributeModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _modifiableGroupList;

    private nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType _exportFile;

    private nl.ixvodex.fews.castor.TemplateListItemComplexType _template;

    private boolean _ignoreNonExistingAttributes;

    /**
     * keeps track of state for field: _ignoreNonExistingAttributes
     */
    private boolean _hasIgnoreNonExistingAttributes;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeModifierComplexType() {
        super();
        this._modifiableGroupList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.LocationAttributeModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModifiableGroup.
     * 
     * @param vModifiableGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifiableGroup(
            final nl.ixvodex.fews.castor.ModifiableGroupComplexType vModifiableGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._modifiableGroupList.add(vModifiableGroup);
    }

    /**
     */
    public void deleteIgnoreNonExistingAttributes(
    ) {
        this._hasIgnoreNonExistingAttributes= false;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'ignoreNonExistingAttributes'.
     * 
     * @return the value of field 'IgnoreNonExistingAttributes'.
     */
    public boolean getIgnoreNonExistingAttributes(
    ) {
        return this._ignoreNonExistingAttributes;
    }

    /**
     * Method getModifiableGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ModifiableGroupComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ModifiableGroupComplexType getModifiableGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._modifiableGroupList.size()) {
            throw new IndexOutOfBoundsException("getModifiableGroup: Index value '" + index + "' not in range [0.." + (this._modifiableGroupList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ModifiableGroupComplexType) _modifiableGroupList.get(index);
    }

    /**
     * Method getModifiableGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModifiableGroupComplexType[] getModifiableGroup(
    ) {
        nl.ixvodex.fews.castor.ModifiableGroupComplexType[] array = new nl.ixvodex.fews.castor.ModifiableGroupComplexType[0];
        return (nl.ixvodex.fews.castor.ModifiableGroupComplexType[]) this._modifiableGroupList.toArray(array);
    }

    /**
     * Method getModifiableGroupCount.
     * 
     * @return the size of this collection
     */
    public int getModifiableGroupCount(
    ) {
        return this._modifiableGroupList.size();
    }

    /**
     * Returns the value of field 'template'.
     * 
     * @return the value of field 'Template'.
     */
    public nl.ixvodex.fews.castor.TemplateListItemComplexType getTemplate(
    ) {
        return this._template;
    }

    /**
     * Method hasIgnoreNonExistingAttributes.
     * 
     * @return true if at least one IgnoreNonExistingAttributes has been added
     */
    public boolean hasIgnoreNonExistingAttributes(
    ) {
        return this._hasIgnoreNonExistingAttributes;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'ignoreNonExistingAttributes'.
     * 
     * @param ignoreNonExistingAttributes the value of field 'ignoreNonExistingAttributes'.
     */
    public void setIgnoreNonExistingAttributes(
            final boolean ignoreNonExistingAttributes) {
        this._ignoreNonExistingAttributes = ignoreNonExistingAttributes;
        this._hasIgnoreNonExistingAttributes = true;
    }

    /**
     * Sets the value of field 'template'.
     * 
     * @param template the value of field 'template'.
     */
    public void setTemplate(
            final nl.ixvodex.fews.castor.TemplateListItemComplexType template) {
        this._template = template;
    }

}
