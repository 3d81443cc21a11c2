package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.EditorDeploymentStringType;

/**
 * Class WhatIfScenarioEditorComplexType.
 */
public class WhatIfScenarioEditorComplexType implements java.io.Serializable {

      /**
       * Field _title
        */
      private java.lang.String _title;

      /**
       * Field _description
        */
      private java.lang.String _description;

      /**
       * Field _deploymentMethod
        */
      private nl.ixvodex.fews.castor.types.EditorDeploymentStringType _deploymentMethod;

      /**
       * Field _editScenarioPermission
        */
      private java.lang.String _editScenarioPermission;

      /**
       * Field _createScenarioPermission
        */
      private java.lang.String _createScenarioPermission;

      /**
       * Field _deleteScenarioPermission
        */
      private java.lang.String _deleteScenarioPermission;

      /**
       * Field _persistScenarioPermission
        */
      private java.lang.String _persistScenarioPermission;

      /**
       * Field _runScenarioPermission
        */
      private java.lang.String _runScenarioPermission;

      /**
       * List of editor filters.
        */
      private java.util.ArrayList _editorFiltersList;

      /**
       * List of defaults.
        */
      private java.util.ArrayList _defaultsList;


        //----------------/
       //- Constructors -/
      //----------------/

      public WhatIfScenarioEditorComplexType() { 
          super();
          // Both lists are created in the constructor, so the list methods never meet a null field
          // and a new instance reports counts of 0.
          _editorFiltersList = new ArrayList();
          _defaultsList = new ArrayList();
      }


        //-----------/
       //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(
            final EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are kept as given, since ArrayList stores
        // whatever it receives.
        _defaultsList.add(vDefaults);
    }

    /**
     * 
     * 
     * @param vDefaults
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(
            final int index,
            final EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 up to the current count, and the count itself appends.
        // Any other index throws IndexOutOfBoundsException and leaves the list unchanged. Elements
        // at and after the index shift up by one.
        _defaultsList.add(index, vDefaults);
    }

    /**
     * 
     * 
     * @param vEditorFilters
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEditorFilters(
            final EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are stored as given.
        _editorFiltersList.add(vEditorFilters);
    }

    /**
     * 
     * 
     * @param vEditorFilters
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEditorFilters(
            final int index,
            final EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to the current count inclusive; later filters shift up by one.
        _editorFiltersList.add(index, vEditorFilters);
    }

    /**
     * Method clearDefaults.
     */
    public void clearDefaults(
    ) {
        _defaultsList.clear();
    }

    /**
     * Method clearEditorFilters.
     */
    public void clearEditorFilters(
    ) {
        _editorFiltersList.clear();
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
        // The enumeration walks the live list, not a copy. Adding or removing defaults before it
        // finishes makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_defaultsList.iterator());
    }

    /**
     * Method enumerateEditorFilters.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EditorFilterComplexType elements
     */
    public java.util.Enumeration enumerateEditorFilters(
    ) {
        // Walks the live filter list through its iterator, so the list must not change while the
        // enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_editorFiltersList.iterator());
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
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType
     */
    public EditorDisplayDefaultsComplexType getDefaults(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because this list is private and every write to it in this class takes an
        // EditorDisplayDefaultsComplexType. A stored null comes back as null.
        return (EditorDisplayDefaultsComplexType) _defaultsList.get(index);
    }

    /**
     * Method getDefaults.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public EditorDisplayDefaultsComplexType[] getDefaults(
    ) {
        // A fresh array is built on each call. Replacing its slots does not change the list, but
        // its elements are the same objects the list holds. An empty list gives a zero-length
        // array, never null.
        final EditorDisplayDefaultsComplexType[] mArray = new EditorDisplayDefaultsComplexType[_defaultsList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (EditorDisplayDefaultsComplexType) _defaultsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDefaultsCount.
     * 
     * @return the size of this collection
     */
    public int getDefaultsCount(
    ) {
        return _defaultsList.size();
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
    public EditorDeploymentStringType getDeploymentMethod(
    ) {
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
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.EditorFilterComplexType
     */
    public EditorFilterComplexType getEditorFilters(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _editorFiltersList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast relies on every write in this class taking an EditorFilterComplexType.
        return (EditorFilterComplexType) _editorFiltersList.get(index);
    }

    /**
     * Method getEditorFilters.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public EditorFilterComplexType[] getEditorFilters(
    ) {
        // This is a new array on every call, so it is a snapshot in list order. An empty list
        // yields a zero-length array.
        final EditorFilterComplexType[] mArray = new EditorFilterComplexType[_editorFiltersList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (EditorFilterComplexType) _editorFiltersList.get(index);
        }
        return mArray;
    }

    /**
     * Method getEditorFiltersCount.
     * 
     * @return the size of this collection
     */
    public int getEditorFiltersCount(
    ) {
        return _editorFiltersList.size();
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
            // validate() is the only check. This wrapper turns its ValidationException into false
            // and drops the message, so call validate() directly when the reason is needed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared as well as MarshalException, so callers must handle a
        // validation failure here too.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDefaults
     * @return true if the object was removed from the collection.
     */
    public boolean removeDefaults(
            final EditorDisplayDefaultsComplexType vDefaults) {
        // ArrayList.remove matches by equals and drops only the first match. Later duplicates
        // stay, and false means the list is unchanged.
        boolean removed = _defaultsList.remove(vDefaults);
        return removed;
    }

    /**
     * 
     * 
     * @param vEditorFilters
     * @return true if the object was removed from the collection.
     */
    public boolean removeEditorFilters(
            final EditorFilterComplexType vEditorFilters) {
        // Only the first filter equal to the argument is removed; the rest keep their order.
        boolean removed = _editorFiltersList.remove(vEditorFilters);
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
        // Stored as given, null included. No check is made on the value here, and the same holds
        // for the other permission setters.
        this._createScenarioPermission = createScenarioPermission;
    }

    /**
     * 
     * 
     * @param index
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDefaults(
            final int index,
            final EditorDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count and the positions of all other defaults stay the same.
        _defaultsList.set(index, vDefaults);
    }

    /**
     * 
     * 
     * @param defaultsArray
     */
    public void setDefaults(
            final EditorDisplayDefaultsComplexType[] defaultsArray) {
        //-- copy array
        _defaultsList.clear();
        // The list is cleared before this loop, so a null array throws NullPointerException with
        // the list already empty. Only references are copied, so later changes to the array do not
        // reach the list.
        for (int i = 0; i < defaultsArray.length; i++) {
            _defaultsList.add(defaultsArray[i]);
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
            final EditorDeploymentStringType deploymentMethod) {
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
     * 
     * @param index
     * @param vEditorFilters
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEditorFilters(
            final int index,
            final EditorFilterComplexType vEditorFilters)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _editorFiltersList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the filter count does not change.
        _editorFiltersList.set(index, vEditorFilters);
    }

    /**
     * 
     * 
     * @param editorFiltersArray
     */
    public void setEditorFilters(
            final EditorFilterComplexType[] editorFiltersArray) {
        //-- copy array
        _editorFiltersList.clear();
        for (int i = 0; i < editorFiltersArray.length; i++) {
            // The earlier clear means a null array leaves the filter list empty when the exception
            // is thrown. Array order becomes list order.
            _editorFiltersList.add(editorFiltersArray[i]);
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
        this._title = title;
    }

    /**
     * Method unmarshalWhatIfScenarioEditorComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType unmarshalWhatIfScenarioEditorComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the reader, and the cast matches the class passed in.
        // Unreadable or invalid input surfaces as MarshalException or ValidationException.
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
        // A new Validator is made on each call, so nothing is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
