package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GrantsComplexType.
 */
public class GrantsComplexType implements Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public GrantsComplexType() {
        super();
        // The list is created here so the count, array and enumeration methods work on an empty
        // list from the start and never meet a null field.
        this._actionIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addActionId(final String vActionId)
    throws IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate ids are both kept, because ArrayList accepts
        // them.
        this._actionIdList.add(vActionId);
    }

    /**
     * 
     * 
     * @param index
     * @param vActionId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActionId(final int index, final String vActionId)
    throws IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive, and later ids shift one place
        // right: inserting "c" at 1 into [a, b] gives [a, c, b]. Any other position makes
        // ArrayList throw IndexOutOfBoundsException.
        this._actionIdList.add(index, vActionId);
    }

    /**
     * Method clearActionId.
     */
    public void clearActionId() {
        this._actionIdList.clear();
    }

    /**
     * Method enumerateActionId.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumerateActionId() {
        // The enumeration walks the live list. Adding or removing ids while it is in use makes the
        // underlying iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._actionIdList.iterator());
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getActionId(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._actionIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _actionIdList.get(index);
    }

    /**
     * Method getActionId.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getActionId() {
        final int size = this._actionIdList.size();
        // A fresh array is filled on every call, so writing into the returned array never changes
        // this object. An empty list gives a zero-length array.
        final String[] mArray = new String[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._actionIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getActionIdCount.
     * 
     * @return the size of this collection
     */
    public int getActionIdCount() {
        return this._actionIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any validation failure becomes false and its message is dropped. Call validate()
        // directly to see why.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vActionId
     * @return true if the object was removed from the collection.
     */
    public boolean removeActionId(final String vActionId) {
        // Only the first id equal to the argument (by equals) is removed, and further duplicates
        // stay. False means no equal id was present.
        boolean removed = _actionIdList.remove(vActionId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vActionId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setActionId(final int index, final String vActionId)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._actionIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._actionIdList.set(index, vActionId);
    }

    /**
     * Replaces the whole list and keeps the array's order. The list is cleared before the array is
     * read, so a null array leaves this object empty when the NullPointerException is thrown.
     */
    public void setActionId(final String[] actionIdArray) {
        //-- copy array
        _actionIdList.clear();
        
        for (int i = 0; i < actionIdArray.length; i++) {
                this._actionIdList.add(actionIdArray[i]);
        }
    }

    /**
     * Method unmarshalGrantsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.GrantsComplexType
     */
    public static nl.ixvodex.fews.castor.GrantsComplexType unmarshalGrantsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class itself is passed to Castor as the target type.
        return (nl.ixvodex.fews.castor.GrantsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GrantsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call. It reports a schema violation by throwing
        // ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

    
      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _actionIdList
     */
    private ArrayList _actionIdList;
}
