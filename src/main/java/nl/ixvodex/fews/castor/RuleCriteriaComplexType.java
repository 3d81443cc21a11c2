package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Definition of a criteria
 */
@SuppressWarnings("all")
public class RuleCriteriaComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.util.ArrayList<nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem> _items;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleCriteriaComplexType() {
        super();
        // The item list is created eagerly and never set to null. An empty criteria holds a list
        // of size 0.
        this._items = new ArrayList<nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRuleCriteriaComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRuleCriteriaComplexTypeItem(
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // The item is appended. Nulls and repeated items are kept as they are.
        this._items.add(vRuleCriteriaComplexTypeItem);
    }

    /**
     * 
     * 
     * @param index
     * @param vRuleCriteriaComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRuleCriteriaComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size to append. Later items shift up by one.
        this._items.add(index, vRuleCriteriaComplexTypeItem);
    }

    /**
     * Method clearRuleCriteriaComplexTypeItem.
     */
    public void clearRuleCriteriaComplexTypeItem(
    ) {
        this._items.clear();
    }

    /**
     * Method enumerateRuleCriteriaComplexTypeItem.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem elements
     */
    public java.util.Enumeration enumerateRuleCriteriaComplexTypeItem(
    ) {
        // The enumeration follows the live list. Adding or removing items while it is in use makes
        // the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    }

    /**
     * Method getRuleCriteriaComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem at the
     * given index
     */
    public nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem getRuleCriteriaComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An out-of-range index always ends in IndexOutOfBoundsException, thrown either by the
        // check above or by the ArrayList.
        return _items.get(index);
    }

    /**
     * Method getRuleCriteriaComplexTypeItem.Returns the contents
     * of the collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem[] getRuleCriteriaComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem[] array = new nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem[0];
        // The result is a newly allocated array of exactly the current size. It shares the item
        // objects but not the list.
        return this._items.toArray(array);
    }

    /**
     * Method getRuleCriteriaComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getRuleCriteriaComplexTypeItemCount(
    ) {
        // This is 0 when no criteria have been added.
        return this._items.size();
    }

    public boolean isValid(
    ) {
        try {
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
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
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
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeRuleCriteriaComplexTypeItem.
     * 
     * @param vRuleCriteriaComplexTypeItem
     * @return true if the object was removed from the collection.
     */
    public boolean removeRuleCriteriaComplexTypeItem(
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem) {
        // Removal matches through equals and drops only the first occurrence. It returns false if
        // the item was not present.
        boolean removed = _items.remove(vRuleCriteriaComplexTypeItem);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRuleCriteriaComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRuleCriteriaComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The item at index is overwritten and the count stays the same.
        this._items.set(index, vRuleCriteriaComplexTypeItem);
    }

    /**
     * 
     * 
     * @param vRuleCriteriaComplexTypeItemArray
     */
    public void setRuleCriteriaComplexTypeItem(
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem[] vRuleCriteriaComplexTypeItemArray) {
        //-- copy array
        _items.clear();

        // Existing items were already cleared above. A null array fails here with the collection
        // left empty.
        for (int i = 0; i < vRuleCriteriaComplexTypeItemArray.length; i++) {
                // The array's items are copied into the list in order, as references. Later
                // changes to the array do not affect the list.
                this._items.add(vRuleCriteriaComplexTypeItemArray[i]);
        }
    }

    /**
     * Method unmarshalRuleCriteriaComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RuleCriteriaComplexType
     */
    public static nl.ixvodex.fews.castor.RuleCriteriaComplexType unmarshalRuleCriteriaComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The explicit target class guarantees the cast matches.
        return (nl.ixvodex.fews.castor.RuleCriteriaComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RuleCriteriaComplexType.class, reader);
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
        validator.validate(this);
    }

}
