/*
 * Holds an ordered, growable list of TableParameter objects and binds it to XML through Castor.
 * Callers can fill the list by appending, inserting at an index or replacing it wholesale from an
 * array. They can read it back by index, as a snapshot array, or through an Enumeration. marshal
 * writes the object as XML, and the static unmarshalTableParameters builds a fresh instance from a
 * Reader. isValid and validate both run Castor's Validator over the current state, and isValid
 * turns a ValidationException into false.
 */
package nl.ixvodex.fews.castor.kisters;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TableParameters implements java.io.Serializable
{
	/**
	 * Raw list. Every add goes through a TableParameter-typed method, which is what lets the casts
	 * on read hold.
	 */
	private java.util.ArrayList _tableParameterList = new ArrayList();

	public TableParameters()
	{
		super();
	}

    public void addTableParameter(TableParameter vTableParameter) throws java.lang.IndexOutOfBoundsException
    {
        _tableParameterList.add(vTableParameter);
    }

    /**
     * Follows ArrayList insertion rules: index may run from 0 to the current size, so inserting at
     * the size appends.
     */
    public void addTableParameter(int index, TableParameter vTableParameter) throws java.lang.IndexOutOfBoundsException
    {
        _tableParameterList.add(index, vTableParameter);
    }

    public void clearTableParameter()
    {
        _tableParameterList.clear();
    }

    public java.util.Enumeration enumerateTableParameter()
    {
        // Wraps an iterator over the live list, so changing the list while enumerating may raise
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_tableParameterList.iterator());
    }

    public nl.ixvodex.fews.castor.kisters.TableParameter getTableParameter(int index) throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _tableParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TableParameter) _tableParameterList.get(index);
    }

    /**
     * Copies into a new array sized to the current count. An empty list yields a zero-length
     * array, and later writes to the array do not touch the list.
     */
    public TableParameter[] getTableParameter()
    {
        int size = _tableParameterList.size();
        TableParameter[] mArray = new TableParameter[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TableParameter) _tableParameterList.get(index);
        }
        return mArray;
    }

    public int getTableParameterCount()
    {
        return _tableParameterList.size();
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

    public boolean removeTableParameter(TableParameter vTableParameter)
    {
        boolean removed = _tableParameterList.remove(vTableParameter);
        return removed;
    }

    public void setTableParameter(int index, TableParameter vTableParameter) throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _tableParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _tableParameterList.set(index, vTableParameter);
    }

    /**
     * Clears first, so afterwards the list holds exactly the array's entries in order. A null
     * array throws NullPointerException after the clear, which leaves the list empty.
     */
    public void setTableParameter(TableParameter[] vTableParameterArray)
    {
        //-- copy array
        _tableParameterList.clear();

        for (int i = 0; i < vTableParameterArray.length; i++) {
            _tableParameterList.add(vTableParameterArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.kisters.TableParameters unmarshalTableParameters(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.kisters.TableParameters) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.TableParameters.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
