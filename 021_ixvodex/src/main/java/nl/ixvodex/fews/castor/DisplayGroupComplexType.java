package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class DisplayGroupComplexType.
 */
public class DisplayGroupComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _nodeId
     */
    private java.lang.String _nodeId;

    /**
     * Field _viewPermission
     */
    private java.lang.String _viewPermission;

    /**
     * Field _editPermission
     */
    private java.lang.String _editPermission;

    /**
     * Field _displayGroupComplexTypeChoiceList
     */
    private java.util.ArrayList _displayGroupComplexTypeChoiceList;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayGroupComplexType() {
        super();
        // The choice list is created up front, so the count starts at 0. The five string fields
        // stay null until set.
        _displayGroupComplexTypeChoiceList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addDisplayGroupComplexTypeChoice.
     *
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // This appends at the end. Duplicates and null are accepted.
        _displayGroupComplexTypeChoiceList.add(vDisplayGroupComplexTypeChoice);
    }

    /**
     * Method addDisplayGroupComplexTypeChoice.
     *
     * @param index
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroupComplexTypeChoice(int index, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // index may run from 0 to the current size. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        _displayGroupComplexTypeChoiceList.add(index, vDisplayGroupComplexTypeChoice);
    }

    /**
     * Method clearDisplayGroupComplexTypeChoice.
     */
    public void clearDisplayGroupComplexTypeChoice() {
        _displayGroupComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateDisplayGroupComplexTypeChoice.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice
     * elements
     */
    public java.util.Enumeration enumerateDisplayGroupComplexTypeChoice() {
        // The enumeration walks the live list. Changing the list while enumerating can make the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayGroupComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        // This is null until set. The same holds for name, nodeId and both permission fields.
        return this._description;
    }

    /**
     * Method getDisplayGroupComplexTypeChoice.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice at the
     * given index
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice getDisplayGroupComplexTypeChoice(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayGroupComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (DisplayGroupComplexTypeChoice) _displayGroupComplexTypeChoiceList.get(index);
    }

    /**
     * Method getDisplayGroupComplexTypeChoice.Returns the contents
     * of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] getDisplayGroupComplexTypeChoice() {
        // This builds a new array on each call, with shared elements. An empty list gives a
        // zero-length array, never null.
        int size = _displayGroupComplexTypeChoiceList.size();
        nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DisplayGroupComplexTypeChoice) _displayGroupComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDisplayGroupComplexTypeChoiceCount.
     *
     * @return the size of this collection
     */
    public int getDisplayGroupComplexTypeChoiceCount() {
        return _displayGroupComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'editPermission'.
     *
     * @return the value of field 'EditPermission'.
     */
    public java.lang.String getEditPermission() {
        // This returns the raw configured string. Nothing in this class interprets or checks it.
        return this._editPermission;
    }

    /**
     * Returns the value of field 'name'.
     *
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'nodeId'.
     *
     * @return the value of field 'NodeId'.
     */
    public java.lang.String getNodeId() {
        return this._nodeId;
    }

    /**
     * Returns the value of field 'viewPermission'.
     *
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions still propagate.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As the throws clause states, an instance that breaks the schema rules can fail with a
        // ValidationException instead of producing output.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDisplayGroupComplexTypeChoice.
     *
     * @param vDisplayGroupComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice) {
        // Removal matches with equals and removes only the first match. It returns false if
        // nothing matched.
        boolean removed = _displayGroupComplexTypeChoiceList.remove(vDisplayGroupComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description) {
        this._description = description;
    }

    /**
     * Method setDisplayGroupComplexTypeChoice.
     *
     * @param index
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayGroupComplexTypeChoice(int index, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayGroupComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _displayGroupComplexTypeChoiceList.set(index, vDisplayGroupComplexTypeChoice);
    }

    /**
     * Method setDisplayGroupComplexTypeChoice.
     *
     * @param displayGroupComplexTypeChoiceArray
     */
    public void setDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] displayGroupComplexTypeChoiceArray) {
        //-- copy array
        _displayGroupComplexTypeChoiceList.clear();
        for (int i = 0; i < displayGroupComplexTypeChoiceArray.length; i++) {
            // The list is cleared first, so the array replaces the contents. A null array throws
            // NullPointerException after the list is already empty.
            _displayGroupComplexTypeChoiceList.add(displayGroupComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Sets the value of field 'editPermission'.
     *
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(java.lang.String editPermission) {
        this._editPermission = editPermission;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name) {
        // The name is stored as given. Null and empty strings are not rejected here.
        this._name = name;
    }

    /**
     * Sets the value of field 'nodeId'.
     *
     * @param nodeId the value of field 'nodeId'.
     */
    public void setNodeId(java.lang.String nodeId) {
        this._nodeId = nodeId;
    }

    /**
     * Sets the value of field 'viewPermission'.
     *
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Method unmarshalDisplayGroupComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.DisplayGroupComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayGroupComplexType unmarshalDisplayGroupComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is told which class to build.
        return (nl.ixvodex.fews.castor.DisplayGroupComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayGroupComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is used on each call. It checks this object against its class
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
