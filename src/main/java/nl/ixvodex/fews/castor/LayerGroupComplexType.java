/*
 * Holds one layer group that Castor reads from or writes to XML: an id, a name, a description and
 * an ordered list of LayerChoice entries. The list is created once in the constructor and never
 * reassigned, so every add, get, set, remove, count and enumerate call works on the same
 * ArrayList. marshal writes the object out with Castor's Marshaller,
 * unmarshalLayerGroupComplexType builds a new one from a Reader, and validate or isValid check it
 * with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * Groep of lagen.
 */

public class LayerGroupComplexType implements Serializable
{


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _layerChoiceList
     */
    private java.util.ArrayList _layerChoiceList;


    //----------------/
    //- Constructors -/
    //----------------/

    public LayerGroupComplexType()
    {
        super();
        // Allocating the list here lets a new instance report a count of 0 and accept adds without
        // a null check; setLayerChoice(array) clears and refills this same list rather than
        // replacing it.
        this._layerChoiceList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.LayerGroupComplexType()


    //-----------/
    //- Methods -/
    //-----------/

    public void addLayerChoice(nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
            throws java.lang.IndexOutOfBoundsException
    { 
        // Appends at the end; ArrayList accepts null, which then counts as an entry.
        this._layerChoiceList.add(vLayerChoice);
    } //-- void addLayerChoice(nl.ixvodex.fews.castor.LayerChoice)


    public void addLayerChoice(int index, nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later entries right; an index equal to the count appends, and
        // ArrayList throws IndexOutOfBoundsException below 0 or above the count.
        this._layerChoiceList.add(index, vLayerChoice);
    } //-- void addLayerChoice(int, nl.ixvodex.fews.castor.LayerChoice)


    public void clearLayerChoice()
    {
        this._layerChoiceList.clear();
    } //-- void clearLayerChoice()


    public java.util.Enumeration enumerateLayerChoice()
    {
        // The enumeration wraps a live, fail-fast ArrayList iterator, so changing the list while
        // enumerating typically ends in ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._layerChoiceList.iterator());
    } //-- java.util.Enumeration enumerateLayerChoice()


    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()


    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId()


    public nl.ixvodex.fews.castor.LayerChoice getLayerChoice(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._layerChoiceList.size()) {
            // Only negative indexes are rejected here; an index equal to or past the count reaches
            // ArrayList.get, which throws IndexOutOfBoundsException itself.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.LayerChoice) _layerChoiceList.get(index);
    } //-- nl.ixvodex.fews.castor.LayerChoice getLayerChoice(int)


    public nl.ixvodex.fews.castor.LayerChoice[] getLayerChoice()
    {
        int size = this._layerChoiceList.size();
        // The returned array is a fresh array of the same element references: three entries give
        // length 3, and an empty list gives a zero-length array.
        nl.ixvodex.fews.castor.LayerChoice[] mArray = new nl.ixvodex.fews.castor.LayerChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LayerChoice) _layerChoiceList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.LayerChoice[] getLayerChoice()


    public int getLayerChoiceCount()
    {
        return this._layerChoiceList.size();
    } //-- int getLayerChoiceCount()


    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName()


    public boolean isValid()
    {
        try {
            // A ValidationException becomes false; any other exception from validate still
            // propagates to the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object and its nested layer choices as XML to the writer.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)


    public boolean removeLayerChoice(nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
    {
        // ArrayList.remove matches by equals, removes only the first match and returns false when
        // nothing matches.
        boolean removed = _layerChoiceList.remove(vLayerChoice);
        return removed;
    } //-- boolean removeLayerChoice(nl.ixvodex.fews.castor.LayerChoice)


    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)


    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String)


    public void setLayerChoice(int index, nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._layerChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without shifting; for an index equal to the count,
        // ArrayList.set throws IndexOutOfBoundsException.
        this._layerChoiceList.set(index, vLayerChoice);
    } //-- void setLayerChoice(int, nl.ixvodex.fews.castor.LayerChoice)


    public void setLayerChoice(nl.ixvodex.fews.castor.LayerChoice[] layerChoiceArray)
    {
        //-- copy array
        _layerChoiceList.clear();

        // The list is already cleared before this loop, so a null array throws
        // NullPointerException and leaves the group with no layer choices.
        for (int i = 0; i < layerChoiceArray.length; i++) {
            this._layerChoiceList.add(layerChoiceArray[i]);
        }
    } //-- void setLayerChoice(nl.ixvodex.fews.castor.LayerChoice[])


    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String)


    public static nl.ixvodex.fews.castor.LayerGroupComplexType unmarshalLayerGroupComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor parses the XML from the reader into a new instance of this class, so the cast
        // matches the requested class.
        return (nl.ixvodex.fews.castor.LayerGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LayerGroupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.LayerGroupComplexType unmarshalLayerGroupComplexType(java.io.Reader)


    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call and throws ValidationException when this object
        // breaks a constraint Castor knows for its class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
