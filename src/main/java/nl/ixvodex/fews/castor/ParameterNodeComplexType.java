/*
 * Represents one named node with an id, name and description, plus an ordered list of choice
 * entries that are kept in a raw ArrayList. The methods that add, insert, replace, remove, clear
 * and enumerate entries all operate directly on that one list, which the constructor creates. As a
 * result, the array and Enumeration views reflect whatever the list holds at the moment they are
 * requested. XML conversion and validation go through Castor's Marshaller, Unmarshaller and
 * Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ParameterNodeComplexType implements java.io.Serializable {

    private String _id;
    private String _name;
    private String _description;
    /**
     * Created at construction, so the list-based methods never see a null list; it holds
     * ParameterNodeComplexTypeChoice entries in insertion order.
     */
    private java.util.ArrayList _parameterNodeComplexTypeChoiceList = new java.util.ArrayList();

    public ParameterNodeComplexType() {
        super();
    }

    public void addParameterNodeComplexTypeChoice(ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end, so entries later read back by index or by enumeration in the same
        // order they were added.
        this._parameterNodeComplexTypeChoiceList.add(vParameterNodeComplexTypeChoice);
    }

    public void addParameterNodeComplexTypeChoice(int index, ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the given position and shifts the entries at and after it one place to the
        // right; for example, adding at 0 to [a, b] gives [x, a, b].
        this._parameterNodeComplexTypeChoiceList.add(index, vParameterNodeComplexTypeChoice);
    }

    public void clearParameterNodeComplexTypeChoice()
    {
        this._parameterNodeComplexTypeChoiceList.clear();
    }

    public java.util.Enumeration enumerateParameterNodeComplexTypeChoice()
    {
        // Wraps a live iterator over the list, so adding or removing entries while this
        // Enumeration is in use makes ArrayList raise ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._parameterNodeComplexTypeChoiceList.iterator());
    }

    public String getDescription()
    {
        return this._description;
    }

    public String getId()
    {
        return this._id;
    }

    public String getName()
    {
        return this._name;
    }

    public ParameterNodeComplexTypeChoice getParameterNodeComplexTypeChoice(int index)
        throws java.lang.IndexOutOfBoundsException
    {

        // Rejects a negative index here; past the end, the ArrayList lookup below raises
        // IndexOutOfBoundsException itself.
        if ((index < 0) || (index > this._parameterNodeComplexTypeChoiceList.size())){
            throw new IndexOutOfBoundsException();
        }

        return (ParameterNodeComplexTypeChoice) _parameterNodeComplexTypeChoiceList.get(index);
    }

    /**
     * Builds a new array on each call, so reordering the returned array does not change the list,
     * although the elements are the same objects.
     */
    public ParameterNodeComplexTypeChoice[] getParameterNodeComplexTypeChoice() {

        int size= this._parameterNodeComplexTypeChoiceList.size();
        ParameterNodeComplexTypeChoice[] mArray = new ParameterNodeComplexTypeChoice[size];

        for (int index= 0; index < size; index++) {
            mArray[index] = (ParameterNodeComplexTypeChoice) this._parameterNodeComplexTypeChoiceList.get(index);
        }

        return mArray;
    }

    public int getParameterNodeComplexTypeChoiceCount()
    {
        return this._parameterNodeComplexTypeChoiceList.size();
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeParameterNodeComplexTypeChoice(ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
    {
        // Removes only the first entry that is equal to the argument, using equals, and returns
        // false when no entry matches.
        boolean removed = _parameterNodeComplexTypeChoiceList.remove(vParameterNodeComplexTypeChoice);
        return removed;
    }

    public void setDescription(String description)
    {
        this._description= description;
    }

    public void setId(String id)
    {
        this._id= id;
    }

    public void setName(String name)
    {
        this._name= name;
    }

    public void setParameterNodeComplexTypeChoice(int index, ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._parameterNodeComplexTypeChoiceList.size())){
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry in place without changing the size of the list.
        this._parameterNodeComplexTypeChoiceList.set(index, vParameterNodeComplexTypeChoice);
    }

    /**
     * Replaces the whole list with the array's contents, in array order.
     */
    public void setParameterNodeComplexTypeChoice(ParameterNodeComplexTypeChoice[] vParameterNodeComplexTypeChoiceArray)
    {
        //-- copy array
        _parameterNodeComplexTypeChoiceList.clear();

        // The list is already cleared when this loop reads the array, so a null array leaves the
        // node empty before NullPointerException is thrown.
        for (int i = 0; i < vParameterNodeComplexTypeChoiceArray.length; i++) {
            this._parameterNodeComplexTypeChoiceList.add(vParameterNodeComplexTypeChoiceArray[i]);
        }
    }

    public static ParameterNodeComplexType unmarshalParameterNodeComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the node and its child entries from the reader's XML; the cast matches the
        // class passed to unmarshal.
        ParameterNodeComplexType unmarshaledPNCT=(ParameterNodeComplexType) Unmarshaller.unmarshal(ParameterNodeComplexType.class, reader);
        return  unmarshaledPNCT;
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        Validator validate = new Validator();
        // Uses a fresh Castor Validator on each call; isValid reports the same check as a boolean.
        validate.validate(this);
    }
}
