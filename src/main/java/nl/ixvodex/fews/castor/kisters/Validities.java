/*
 * Keeps an ordered list of ValiditiesItem entries and binds it to XML through Castor. Entries can
 * be appended, inserted, replaced by index or swapped out wholesale from an array. They are read
 * back by index, as a copied array, or through an Enumeration over the live list. marshal writes
 * this object as XML, unmarshalValidities builds a new one from a Reader, and isValid reports
 * whether Castor's Validator accepts the current state.
 */
package nl.ixvodex.fews.castor.kisters;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class Validities implements java.io.Serializable
{
	/**
	 * Raw list. The casts on read hold because every add and set goes through a
	 * ValiditiesItem-typed method.
	 */
	private java.util.ArrayList _items = new ArrayList();

	public Validities()
	{
		super();
	}

    public void addValiditiesItem(ValiditiesItem vValiditiesItem) throws java.lang.IndexOutOfBoundsException
    {
        _items.add(vValiditiesItem);
    }

    public void addValiditiesItem(int index, ValiditiesItem vValiditiesItem) throws java.lang.IndexOutOfBoundsException
    {
        _items.add(index, vValiditiesItem);
    }

    public void clearValiditiesItem()
    {
        _items.clear();
    }

    public java.util.Enumeration enumerateValiditiesItem()
    {
        // Iterates the live list, so adding or removing entries mid-enumeration may raise
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    }

    public nl.ixvodex.fews.castor.kisters.ValiditiesItem getValiditiesItem(int index) throws java.lang.IndexOutOfBoundsException
    {
        if (index >= 0 && index <= _items.size()) {
            return (ValiditiesItem) _items.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    public ValiditiesItem[] getValiditiesItem()
    {
        int size = _items.size();
        ValiditiesItem[] mArray = new ValiditiesItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ValiditiesItem) _items.get(index);
        }
        return mArray;
    }

    public int getValiditiesItemCount()
    {
        return _items.size();
    }

    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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

    public boolean removeValiditiesItem(ValiditiesItem vValiditiesItem)
    {
        // Removes only the first entry that equals the argument, and returns false when none
        // matched.
        boolean removed = _items.remove(vValiditiesItem);
        return removed;
    }

    public void setValiditiesItem(int index, ValiditiesItem vValiditiesItem) throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        _items.set(index, vValiditiesItem);
    }

    /**
     * The list is cleared before copying, so afterwards it holds exactly the array's entries in
     * order. Null entries in the array are kept as nulls.
     */
    public void setValiditiesItem(ValiditiesItem[] vValiditiesItemArray)
    {
        //-- copy array
        _items.clear();

        for (int i = 0; i < vValiditiesItemArray.length; i++) {
            _items.add(vValiditiesItemArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.kisters.Validities unmarshalValidities(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.kisters.Validities) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.Validities.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
