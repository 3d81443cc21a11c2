/*
 * Holds one discharge string and an ordered list of up to six inflow discharge strings, and
 * marshals both to and from XML through Castor. All list methods share the ArrayList built in the
 * constructor. The add methods and the indexed setter enforce the cap of six, and the array setter
 * replaces the list without that check.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DodoInputHindcastParametersComplexType implements Serializable {

    /**
     * A single value, null until setDischarge is called, kept apart from the inflow list.
     */
    private String _discharge;
    private java.util.ArrayList _inflowDischargeList;

    public DodoInputHindcastParametersComplexType()
    {
        super();
        // Created eagerly so counting, enumerating and clearing work on a fresh object; the
        // discharge field gets no default.
        _inflowDischargeList = new ArrayList();
    } 

    public void addInflowDischarge(String vInflowDischarge)
        throws IndexOutOfBoundsException
    {
        // A seventh add throws IndexOutOfBoundsException before the list is touched; with five
        // entries, one more is still accepted.
        if (_inflowDischargeList.size() >= 6)
        {
			throw new IndexOutOfBoundsException();
        }

        _inflowDischargeList.add(vInflowDischarge);
    }

    public void addInflowDischarge(int index, String vInflowDischarge)
        throws IndexOutOfBoundsException
    {
        // The cap is checked before the position; ArrayList.add then throws for an index below 0
        // or above the size.
        if (_inflowDischargeList.size() >= 6)
        {
			throw new IndexOutOfBoundsException();
        }

        _inflowDischargeList.add(index, vInflowDischarge);
    }

    public void clearInflowDischarge()
    {
        _inflowDischargeList.clear();
    }

    /**
     * The enumeration walks the live list through its iterator, so changing the list meanwhile
     * makes the iterator throw ConcurrentModificationException on its next step.
     */
    public Enumeration enumerateInflowDischarge()
    {
        return new IteratorEnumeration(_inflowDischargeList.iterator());
    }

    public String getDischarge()
    {
        return this._discharge;
    }

    public String getInflowDischarge(int index)
        throws IndexOutOfBoundsException
    {
        // An index equal to the size gets past this check, and ArrayList.get then refuses it.
        if ((index < 0) || (index > _inflowDischargeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _inflowDischargeList.get(index);
    }

    public String[] getInflowDischarge()
    {
        int size = _inflowDischargeList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inflowDischargeList.get(index);
        }
        return mArray;
    }

    public int getInflowDischargeCount()
    {
        return _inflowDischargeList.size();
    }

    /**
     * A ValidationException from validate becomes false; nothing is thrown for an invalid object.
     */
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

    public void marshal(final Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInflowDischarge(String vInflowDischarge)
    {
        // Removes the first string equal to the argument and reports whether one was found.
        boolean removed = _inflowDischargeList.remove(vInflowDischarge);
        return removed;
    }

    public void setDischarge(String discharge)
    {
        this._discharge = discharge;
    }

    public void setInflowDischarge(int index, String vInflowDischarge)
        throws IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _inflowDischargeList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Positions 6 and above are refused even if the array setter made the list longer than
        // six.
        if (index >= 6)
        {
			throw new IndexOutOfBoundsException();
        }
        _inflowDischargeList.set(index, vInflowDischarge);
    }

    public void setInflowDischarge(String[] inflowDischargeArray)
    {
        // The list is emptied first, so the object holds exactly the array's strings in order
        // afterwards.
        _inflowDischargeList.clear();
        for (int i = 0; i < inflowDischargeArray.length; i++) {
            _inflowDischargeList.add(inflowDischargeArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType unmarshalDodoInputHindcastParametersComplexType(final Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new object from the reader, and the result is cast to this class.
        return (nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
