package nl.ixvodex.fews.castor;

/**
 * Editor settings for what-if scenarios: title, description, deployment method, five permission
 * strings and two lists. The scalar fields stay null until set. Both lists start empty, and no
 * method replaces them, so they are never null.
 */
public class WhatIfScenarioEditorComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _title;

    private java.lang.String _description;

    /**
     * Unlike the other scalar fields, this holds a typed value rather than free text. It stays
     * null until set.
     */
    private nl.ixvodex.fews.castor.types.EditorDeploymentStringType _deploymentMethod;

    /**
     * The permission fields hold whatever text is given; this class never checks them, and null
     * means unset.
     */
    private java.lang.String _editScenarioPermission;

    private java.lang.String _createScenarioPermission;

    private java.lang.String _deleteScenarioPermission;

    private java.lang.String _persistScenarioPermission;

    private java.lang.String _runScenarioPermission;

    /**
     * Internal storage of list of 'defaults' element.
     */
    private java.util.ArrayList _defaultsList = new java.util.ArrayList();

    /**
     * Internal storage of list of 'editorFilters' element.
     */
    private java.util.ArrayList _editorFiltersList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioEditorComplexType() {
        // Nothing to set up here: both lists are created at their declarations.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(
            final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are kept as given.
        this._defaultsList.add(vDefaults);
    }

    /**
     * 
     * @param index
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(
            final int index,
            final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive. With 3 defaults, index 3 appends and index 4
        // throws IndexOutOfBoundsException.
        this._defaultsList.add(index, vDefaults);
    }

    /**
     * 
     * @param vEditorFilters
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEditorFilters(
            final nl.ixvodex.fews.castor.EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // Appends, so filters keep the order of the calls.
        this._editorFiltersList.add(vEditorFilters);
    }

    /**
     * 
     * @param index
     * @param vEditorFilters
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEditorFilters(
            final int index,
            final nl.ixvodex.fews.castor.EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts the entry at index and all later ones up by one.
        this._editorFiltersList.add(index, vEditorFilters);
    }

    /**
     * Method clearDefaults.
     */
    public void clearDefaults() {
        // Only the defaults list is emptied; the filters list is untouched.
        this._defaultsList.clear();
    }

    /**
     * Method clearEditorFilters.
     */
    public void clearEditorFilters() {
        // Only the filters list is emptied; the defaults list is untouched.
        this._editorFiltersList.clear();
    }

    /**
     * Method enumerateDefaults.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType
     * elements
     */
    public java.util.Enumeration enumerateDefaults(
    ) {
        // Enumerates the live list, so adding or removing defaults mid-walk throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._defaultsList.iterator());
    }

    /**
     * Method enumerateEditorFilters.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EditorFilterComplexType elements
     */
    public java.util.Enumeration enumerateEditorFilters(
    ) {
        // Same live-list rule as enumerateDefaults: changing the filters mid-walk throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._editorFiltersList.iterator());
    }

    /**
     * Returns the value of field 'createScenarioPermission'.
     * 
     * @return the value of field 'CreateScenarioPermission'.
     */
    public java.lang.String getCreateScenarioPermission(
    ) {
        return this._createScenarioPermission;
    }

    /**
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType getDefaults(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is a raw ArrayList.
        return (nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType) _defaultsList.get(index);
    }

    /**
     * Method getDefaults.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct
     * length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType[] getDefaults(
    ) {
        // The zero-length array only fixes the element type, and toArray allocates a new array of
        // exact size. Changing slots of the result does not change the list, but the elements are
        // the same objects. An empty list gives an empty array.
        final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType[] array = new nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType[0];
        return (nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType[]) this._defaultsList.toArray(array);
    }

    /**
     * Method getDefaultsCount.
     * 
     * @return the size of this collection
     */
    public int getDefaultsCount(
    ) {
        return this._defaultsList.size();
    }

    /**
     * Returns the value of field 'deleteScenarioPermission'.
     * 
     * @return the value of field 'DeleteScenarioPermission'.
     */
    public java.lang.String getDeleteScenarioPermission(
    ) {
        return this._deleteScenarioPermission;
    }

    /**
     * Returns the value of field 'deploymentMethod'.
     * 
     * @return the value of field 'DeploymentMethod'.
     */
    public nl.ixvodex.fews.castor.types.EditorDeploymentStringType getDeploymentMethod(
    ) {
        // null until setDeploymentMethod is called.
        return this._deploymentMethod;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'editScenarioPermission'.
     * 
     * @return the value of field 'EditScenarioPermission'.
     */
    public java.lang.String getEditScenarioPermission(
    ) {
        return this._editScenarioPermission;
    }

    /**
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.EditorFilterComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.EditorFilterComplexType getEditorFilters(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._editorFiltersList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is a raw ArrayList.
        return (nl.ixvodex.fews.castor.EditorFilterComplexType) _editorFiltersList.get(index);
    }

    /**
     * Method getEditorFilters.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorFilterComplexType[] getEditorFilters(
    ) {
        // As in getDefaults: a new array of exact size that shares its elements with the list.
        final nl.ixvodex.fews.castor.EditorFilterComplexType[] array = new nl.ixvodex.fews.castor.EditorFilterComplexType[0];
        return (nl.ixvodex.fews.castor.EditorFilterComplexType[]) this._editorFiltersList.toArray(array);
    }

    /**
     * Method getEditorFiltersCount.
     * 
     * @return the size of this collection
     */
    public int getEditorFiltersCount(
    ) {
        return this._editorFiltersList.size();
    }

    /**
     * Returns the value of field 'persistScenarioPermission'.
     * 
     * @return the value of field 'PersistScenarioPermission'.
     */
    public java.lang.String getPersistScenarioPermission(
    ) {
        return this._persistScenarioPermission;
    }

    /**
     * Returns the value of field 'runScenarioPermission'.
     * 
     * @return the value of field 'RunScenarioPermission'.
     */
    public java.lang.String getRunScenarioPermission(
    ) {
        return this._runScenarioPermission;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        // null until setTitle is called; the constructor sets no default.
        return this._title;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any broken rule gives false without saying which; call validate for the
            // ValidationException.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDefaults.
     * 
     * @param vDefaults
     * @return true if the object was removed from the collection.
     */
    public boolean removeDefaults(
            final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType vDefaults) {
        // Removes only the first entry equal by equals. Returns false and leaves the list
        // unchanged when none matches.
        final boolean removed = _defaultsList.remove(vDefaults);
        return removed;
    }

    /**
     * Method removeEditorFilters.
     * 
     * @param vEditorFilters
     * @return true if the object was removed from the collection.
     */
    public boolean removeEditorFilters(
            final nl.ixvodex.fews.castor.EditorFilterComplexType vEditorFilters) {
        // Removes only the first matching filter by equals; false when none matches.
        final boolean removed = _editorFiltersList.remove(vEditorFilters);
        return removed;
    }

    /**
     * Sets the value of field 'createScenarioPermission'.
     * 
     * @param createScenarioPermission the value of field
     * 'createScenarioPermission'.
     */
    public void setCreateScenarioPermission(
            final java.lang.String createScenarioPermission) {
        // Any string, including null or empty, is stored unchanged.
        this._createScenarioPermission = createScenarioPermission;
    }

    /**
     * 
     * @param index
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDefaults(
            final int index,
            final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size stays the same and the old entry leaves the
        // list.
        this._defaultsList.set(index, vDefaults);
    }

    /**
     * 
     * 
     * @param vDefaultsArray
     */
    public void setDefaults(
            final nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType[] vDefaultsArray) {
        //-- copy array
        _defaultsList.clear();

        // The list is cleared before the array is read, so a null array empties the defaults and
        // then throws NullPointerException. Entries are copied one by one, so the array is not
        // kept, though the elements are shared.
        for (int i = 0; i < vDefaultsArray.length; i++) {
                this._defaultsList.add(vDefaultsArray[i]);
        }
    }

    /**
     * Sets the value of field 'deleteScenarioPermission'.
     * 
     * @param deleteScenarioPermission the value of field
     * 'deleteScenarioPermission'.
     */
    public void setDeleteScenarioPermission(
            final java.lang.String deleteScenarioPermission) {
        this._deleteScenarioPermission = deleteScenarioPermission;
    }

    /**
     * Sets the value of field 'deploymentMethod'.
     * 
     * @param deploymentMethod the value of field 'deploymentMethod'
     */
    public void setDeploymentMethod(
            final nl.ixvodex.fews.castor.types.EditorDeploymentStringType deploymentMethod) {
        // Stored as given; null clears it.
        this._deploymentMethod = deploymentMethod;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'editScenarioPermission'.
     * 
     * @param editScenarioPermission the value of field
     * 'editScenarioPermission'.
     */
    public void setEditScenarioPermission(
            final java.lang.String editScenarioPermission) {
        this._editScenarioPermission = editScenarioPermission;
    }

    /**
     * 
     * @param index
     * @param vEditorFilters
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEditorFilters(
            final int index,
            final nl.ixvodex.fews.castor.EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._editorFiltersList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the filter in place; the list size stays the same.
        this._editorFiltersList.set(index, vEditorFilters);
    }

    /**
     * 
     * 
     * @param vEditorFiltersArray
     */
    public void setEditorFilters(
            final nl.ixvodex.fews.castor.EditorFilterComplexType[] vEditorFiltersArray) {
        //-- copy array
        _editorFiltersList.clear();

        // Same rule as setDefaults: cleared first, so a null array empties the filters and then
        // throws NullPointerException.
        for (int i = 0; i < vEditorFiltersArray.length; i++) {
                this._editorFiltersList.add(vEditorFiltersArray[i]);
        }
    }

    /**
     * Sets the value of field 'persistScenarioPermission'.
     * 
     * @param persistScenarioPermission the value of field
     * 'persistScenarioPermission'.
     */
    public void setPersistScenarioPermission(
            final java.lang.String persistScenarioPermission) {
        this._persistScenarioPermission = persistScenarioPermission;
    }

    /**
     * Sets the value of field 'runScenarioPermission'.
     * 
     * @param runScenarioPermission the value of field
     * 'runScenarioPermission'.
     */
    public void setRunScenarioPermission(
            final java.lang.String runScenarioPermission) {
        this._runScenarioPermission = runScenarioPermission;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        // Stored as given; null clears the title.
        this._title = title;
    }

    /**
     * Method unmarshalWhatIfScenarioEditorComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType unmarshalWhatIfScenarioEditorComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the XML in reader. The cast holds because the target
        // class is passed in.
        return (nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator each call checks this object against its class descriptor's rules.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
