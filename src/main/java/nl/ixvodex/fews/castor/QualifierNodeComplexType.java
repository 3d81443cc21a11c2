package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * complex type qualifierNodeComplexType.
 */
public class QualifierNodeComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * An optional id of this node.
     */
    private java.lang.String _id;

    /**
     * The name that will be used in the tree.
     */
    private java.lang.String _name;

    /**
     * An optional description.
     */
    private java.lang.String _description;

    /**
     * Field _qualifierNodeComplexTypeChoiceList
     */
    private java.util.ArrayList _qualifierNodeComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierNodeComplexType() {
        super();
        // The choice list is created eagerly, so a node with no entries reports a count of zero
        // and never a null list.
        _qualifierNodeComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vQualifierNodeComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addQualifierNodeComplexTypeChoice(
            final nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice vQualifierNodeComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; a null entry is stored as given.
        _qualifierNodeComplexTypeChoiceList.add(vQualifierNodeComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vQualifierNodeComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addQualifierNodeComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice vQualifierNodeComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to the current size inclusive. ArrayList throws
        // IndexOutOfBoundsException for anything else.
        _qualifierNodeComplexTypeChoiceList.add(index, vQualifierNodeComplexTypeChoice);
    }

    public void clearQualifierNodeComplexTypeChoice(
    ) {
        // Empties the list in place. Arrays returned earlier keep their elements.
        _qualifierNodeComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateQualifierNodeComplexTypeChoice.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateQualifierNodeComplexTypeChoice(
    ) {
        // The enumeration is backed by the live list. Changing the list while enumerating makes
        // the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierNodeComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: An optional id of this node.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: The name that will be used in the
     * tree.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field
     * 'qualifierNodeComplexTypeChoice'.
     * 
     * @param index
     * @return the value of field 'QualifierNodeComplexTypeChoice'
     * .
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice getQualifierNodeComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _qualifierNodeComplexTypeChoiceList.size())) {
            // Reached for a negative index or one above the size. An index equal to the size
            // passes here, and ArrayList.get then rejects it with the same exception type.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice) _qualifierNodeComplexTypeChoiceList.get(index);
    }

    /**
     * Returns the value of field
     * 'qualifierNodeComplexTypeChoice'.
     * 
     * @return the value of field 'qualifierNodeComplexTypeChoice'
     * .
     */
    public nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice[] getQualifierNodeComplexTypeChoice(
    ) {
        // The zero-length array only sets the element type. The result is a new array of exact
        // size, empty rather than null when there are no entries.
        nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice[] array = new nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice[0];
        return (nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice[]) _qualifierNodeComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getQualifierNodeComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getQualifierNodeComplexTypeChoiceCount(
    ) {
        return _qualifierNodeComplexTypeChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false. Other runtime exceptions from validation
            // propagate to the caller.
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
        // Castor writes this node with its id, name, description and choice entries.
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
     * 
     * 
     * @param vQualifierNodeComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeQualifierNodeComplexTypeChoice(
            final nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice vQualifierNodeComplexTypeChoice) {
        // Uses equals of the choice type and removes only the first match. Returns false when
        // nothing matches.
        boolean removed = _qualifierNodeComplexTypeChoiceList.remove(vQualifierNodeComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: An optional id of this node.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: The name that will be used in the
     * tree.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vQualifierNodeComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setQualifierNodeComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice vQualifierNodeComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _qualifierNodeComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the size. An index equal to the size passes the check above,
        // and ArrayList.set then throws.
        _qualifierNodeComplexTypeChoiceList.set(index, vQualifierNodeComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param vQualifierNodeComplexTypeChoiceArray
     */
    public void setQualifierNodeComplexTypeChoice(
            final nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice[] vQualifierNodeComplexTypeChoiceArray) {
        //-- copy array
        _qualifierNodeComplexTypeChoiceList.clear();

        // The list was already cleared. A null array throws NullPointerException and leaves it
        // empty. Entries are kept by reference, not copied.
        for (int i = 0; i < vQualifierNodeComplexTypeChoiceArray.length; i++) {
                _qualifierNodeComplexTypeChoiceList.add(vQualifierNodeComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalQualifierNodeComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.QualifierNodeComplexType
     */
    public static nl.ixvodex.fews.castor.QualifierNodeComplexType unmarshalQualifierNodeComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed as the unmarshalling target.
        return (nl.ixvodex.fews.castor.QualifierNodeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifierNodeComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the node breaks a schema rule; otherwise returns
        // normally.
        validator.validate(this);
    }

}
