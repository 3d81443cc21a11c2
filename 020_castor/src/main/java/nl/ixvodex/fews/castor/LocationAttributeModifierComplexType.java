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

    private java.lang.String _attributeId;

    private java.lang.String _locationId;

    private java.lang.String _text;

    private java.lang.String _boolean;

    private java.lang.String _date;

    private java.lang.String _time;

    private double _number;

    /**
     * keeps track of state for field: _number
     */
    private boolean _hasNumber;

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
     */
    public void deleteNumber(
    ) {
        this._hasNumber= false;
    }

    /**
     * Returns the value of field 'attributeId'.
     * 
     * @return the value of field 'AttributeId'.
     */
    public java.lang.String getAttributeId(
    ) {
        return this._attributeId;
    }

    /**
     * Returns the value of field 'boolean'.
     * 
     * @return the value of field 'Boolean'.
     */
    public java.lang.String getBoolean(
    ) {
        return this._boolean;
    }

    /**
     * Returns the value of field 'date'.
     * 
     * @return the value of field 'Date'.
     */
    public java.lang.String getDate(
    ) {
        return this._date;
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
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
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
     * Returns the value of field 'number'.
     * 
     * @return the value of field 'Number'.
     */
    public double getNumber(
    ) {
        return this._number;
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
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public java.lang.String getTime(
    ) {
        return this._time;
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
     * Method hasNumber.
     * 
     * @return true if at least one Number has been added
     */
    public boolean hasNumber(
    ) {
        return this._hasNumber;
    }

    /**
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

    /**
     * Sets the value of field 'boolean'.
     * 
     * @param _boolean the value of field 'boolean'.
     */
    public void setBoolean(
            final java.lang.String _boolean) {
        this._boolean = _boolean;
    }

    /**
     * Sets the value of field 'date'.
     * 
     * @param date the value of field 'date'.
     */
    public void setDate(
            final java.lang.String date) {
        this._date = date;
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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'number'.
     * 
     * @param number the value of field 'number'.
     */
    public void setNumber(
            final double number) {
        this._number = number;
        this._hasNumber = true;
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

    /**
     * Sets the value of field 'text'.
     * 
     * @param text the value of field 'text'.
     */
    public void setText(
            final java.lang.String text) {
        this._text = text;
    }

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final java.lang.String time) {
        this._time = time;
    }

}
