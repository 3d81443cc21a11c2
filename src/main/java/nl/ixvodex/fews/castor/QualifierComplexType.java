package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * complex type qualifierComplexType.
 */
public class QualifierComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id for algorithms that reference this qualifier.
     */
    private java.lang.String _id;

    /**
     * The name that will be used in the tree.
     */
    private java.lang.String _name;

    /**
     * An optional description of the qualifier.
     */
    private java.lang.String _description;

    /**
     * The name used in graphs and map annotations.
     */
    private java.lang.String _shortName;

    /**
     * Field _childList
     */
    private java.util.ArrayList _childList;

    /**
     * Attribute group attribute.
     * 
     */
    private java.lang.String _group;

    /**
     * Field _attributeChoiceList
     */
    private java.util.ArrayList _attributeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierComplexType() {
        super();
        // Both lists are created here, so the getters, counts and enumerations never meet a null
        // list. A qualifier without children reports a count of zero and an empty array.
        _childList = new ArrayList();
        _attributeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeChoice(
            final nl.ixvodex.fews.castor.AttributeChoice vAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. No null check is made, so a null entry is stored as given.
        _attributeChoiceList.add(vAttributeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeChoice(
            final int index,
            final nl.ixvodex.fews.castor.AttributeChoice vAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later ones right. ArrayList accepts 0
        // up to the current size inclusive and throws IndexOutOfBoundsException otherwise.
        _attributeChoiceList.add(index, vAttributeChoice);
    }

    /**
     * 
     * 
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChild(
            final nl.ixvodex.fews.castor.QualifierComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // The child has this same type, so qualifiers can nest to any depth.
        _childList.add(vChild);
    }

    /**
     * 
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChild(
            final int index,
            final nl.ixvodex.fews.castor.QualifierComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // Same rule as addAttributeChoice(int, ...): the index may equal the size, which appends.
        _childList.add(index, vChild);
    }

    public void clearAttributeChoice(
    ) {
        // Empties the list in place. Arrays returned earlier by getAttributeChoice() keep their
        // elements.
        _attributeChoiceList.clear();
    }

    public void clearChild(
    ) {
        _childList.clear();
    }

    /**
     * Method enumerateAttributeChoice.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributeChoice(
    ) {
        // The enumeration walks the live list. Adding or removing entries before it finishes makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeChoiceList.iterator());
    }

    /**
     * Method enumerateChild.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateChild(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_childList.iterator());
    }

    /**
     * Returns the value of field 'attributeChoice'.
     * 
     * @param index
     * @return the value of field 'AttributeChoice'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.AttributeChoice getAttributeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _attributeChoiceList.size())) {
            // Reached for a negative index or one above the size. An index equal to the size
            // passes this test, and ArrayList.get then throws the same exception type, so any
            // index outside 0..size-1 fails.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.AttributeChoice) _attributeChoiceList.get(index);
    }

    /**
     * Returns the value of field 'attributeChoice'.
     * 
     * @return the value of field 'attributeChoice'.
     */
    public nl.ixvodex.fews.castor.AttributeChoice[] getAttributeChoice(
    ) {
        // The zero-length array only fixes the element type. toArray allocates a new array of
        // exact size, so the result is never null and writing into it leaves the list untouched.
        nl.ixvodex.fews.castor.AttributeChoice[] array = new nl.ixvodex.fews.castor.AttributeChoice[0];
        return (nl.ixvodex.fews.castor.AttributeChoice[]) _attributeChoiceList.toArray(array);
    }

    /**
     * Method getAttributeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeChoiceCount(
    ) {
        return _attributeChoiceList.size();
    }

    /**
     * Returns the value of field 'child'.
     * 
     * @param index
     * @return the value of field 'Child'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.QualifierComplexType getChild(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _childList.size())) {
            // As in getAttributeChoice(int), any index outside 0..size-1 ends in
            // IndexOutOfBoundsException, either here or from ArrayList.get.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.QualifierComplexType) _childList.get(index);
    }

    /**
     * Returns the value of field 'child'.
     * 
     * @return the value of field 'child'.
     */
    public nl.ixvodex.fews.castor.QualifierComplexType[] getChild(
    ) {
        nl.ixvodex.fews.castor.QualifierComplexType[] array = new nl.ixvodex.fews.castor.QualifierComplexType[0];
        // Returns a new array, empty when there are no children. The child objects themselves are
        // shared, not copied.
        return (nl.ixvodex.fews.castor.QualifierComplexType[]) _childList.toArray(array);
    }

    /**
     * Method getChildCount.
     * 
     * @return the size of this collection
     */
    public int getChildCount(
    ) {
        return _childList.size();
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description of the qualifier.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'group'.
     * 
     * @return the value of field 'Group'.
     */
    public java.lang.String getGroup(
    ) {
        return this._group;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The id for algorithms that reference
     * this qualifier.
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
     * Returns the value of field 'shortName'. The field
     * 'shortName' has the following description: The name used in
     * graphs and map annotations.
     * 
     * @return the value of field 'ShortName'.
     */
    public java.lang.String getShortName(
    ) {
        return this._shortName;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Any other runtime exception raised
            // during validation still propagates.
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
        // Castor writes this object to the writer, including both lists. Failures surface as
        // MarshalException or ValidationException.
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
     * @param vAttributeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttributeChoice(
            final nl.ixvodex.fews.castor.AttributeChoice vAttributeChoice) {
        // Matches with AttributeChoice.equals and removes only the first match. Returns false and
        // changes nothing when no entry matches.
        boolean removed = _attributeChoiceList.remove(vAttributeChoice);
        return removed;
    }

    /**
     * 
     * 
     * @param vChild
     * @return true if the object was removed from the collection.
     */
    public boolean removeChild(
            final nl.ixvodex.fews.castor.QualifierComplexType vChild) {
        // This class does not override equals, so only the very same instance is found. Only its
        // first occurrence is removed.
        boolean removed = _childList.remove(vChild);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttributeChoice(
            final int index,
            final nl.ixvodex.fews.castor.AttributeChoice vAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _attributeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the size. Because the index may equal the size,
        // ArrayList.set can still throw for that case.
        _attributeChoiceList.set(index, vAttributeChoice);
    }

    /**
     * 
     * 
     * @param vAttributeChoiceArray
     */
    public void setAttributeChoice(
            final nl.ixvodex.fews.castor.AttributeChoice[] vAttributeChoiceArray) {
        //-- copy array
        _attributeChoiceList.clear();

        // The list is cleared before this loop. A null array therefore throws NullPointerException
        // with the old entries already gone. Elements are copied by reference, and the array
        // itself is not kept.
        for (int i = 0; i < vAttributeChoiceArray.length; i++) {
                _attributeChoiceList.add(vAttributeChoiceArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setChild(
            final int index,
            final nl.ixvodex.fews.castor.QualifierComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _childList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the size is unchanged.
        _childList.set(index, vChild);
    }

    /**
     * 
     * 
     * @param vChildArray
     */
    public void setChild(
            final nl.ixvodex.fews.castor.QualifierComplexType[] vChildArray) {
        //-- copy array
        _childList.clear();

        // Same order as setAttributeChoice(array): clear first, then copy references. A null array
        // leaves the list empty and throws.
        for (int i = 0; i < vChildArray.length; i++) {
                _childList.add(vChildArray[i]);
        }
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description of the qualifier.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'group'.
     * 
     * @param group the value of field 'group'.
     */
    public void setGroup(
            final java.lang.String group) {
        this._group = group;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The id for algorithms that reference
     * this qualifier.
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
     * Sets the value of field 'shortName'. The field 'shortName'
     * has the following description: The name used in graphs and
     * map annotations.
     * 
     * @param shortName the value of field 'shortName'.
     */
    public void setShortName(
            final java.lang.String shortName) {
        this._shortName = shortName;
    }

    /**
     * Method unmarshalQualifierComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.QualifierComplexType
     */
    public static nl.ixvodex.fews.castor.QualifierComplexType unmarshalQualifierComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to Castor explicitly.
        return (nl.ixvodex.fews.castor.QualifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifierComplexType.class, reader);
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
        // A fresh Validator is made on every call. It throws ValidationException when this object
        // breaks a schema rule.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
