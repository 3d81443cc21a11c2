/*
 * Keeps an ordered list of import task entries and wraps it with Castor-style list accessors, XML
 * marshalling, unmarshalling and validation. The constructor creates the list, so the other
 * methods use it without null checks. Entries are added, inserted, replaced, removed or swapped in
 * bulk, and read by index, as a fresh array, or through an enumeration. The marshal methods and
 * the static unmarshal method pass the whole object to Castor, and isValid turns the exception
 * from validate into a false result.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class HymosTransferDbImportRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _importList;


      //----------------/
     //- Constructors -/
    //----------------/

    public HymosTransferDbImportRunComplexType() 
     {
        super();
        _importList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void add_import(HymosTransferDbImportRunTaskComplexType v_import)
        throws java.lang.IndexOutOfBoundsException
    {
        _importList.add(v_import);
    }

    public void add_import(int index, HymosTransferDbImportRunTaskComplexType v_import)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later entries right; index may range from 0 to the current
        // size, otherwise ArrayList throws IndexOutOfBoundsException.
        _importList.add(index, v_import);
    }

    public void clear_import()
    {
        _importList.clear();
    }

    /**
     * Method enumerate_import.Returns an enumeration of all the
     * nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexTyp
     * e elements
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexTyp
     * e elements
     */
    public java.util.Enumeration enumerate_import()
    {
        // The enumeration walks the live list through its iterator, so changing the list while
        // enumerating makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_importList.iterator());
    }

    public HymosTransferDbImportRunTaskComplexType get_import(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _importList.size()))
        {
            // Reached for negative indices or indices above the size; an index equal to the size
            // passes the check, and ArrayList.get then throws IndexOutOfBoundsException itself.
            throw new IndexOutOfBoundsException();
        }
        
        return (HymosTransferDbImportRunTaskComplexType) _importList.get(index);
    }

    public HymosTransferDbImportRunTaskComplexType[] get_import()
    {
        int size = _importList.size();
        // The array is a new snapshot: reordering it leaves the list unchanged, but its elements
        // are the same objects the list holds.
        HymosTransferDbImportRunTaskComplexType[] mArray = new HymosTransferDbImportRunTaskComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (HymosTransferDbImportRunTaskComplexType) _importList.get(index);
        }
        return mArray;
    }

    /**
     * Method get_importCount.Returns the number of elements in the
     * collection of
     * nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexTyp
     * e elements.
     * 
     * @return the size of the collection of
     * nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexTyp
     * e elements
     */
    public int get_importCount()
    {
        return _importList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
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

    public boolean remove_import(HymosTransferDbImportRunTaskComplexType v_import)
    {
        // ArrayList.remove(Object) drops only the first entry equal to the argument and returns
        // false when none matches.
        boolean removed = _importList.remove(v_import);
        return removed;
    }

    public void set_import(int index, HymosTransferDbImportRunTaskComplexType v_import)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _importList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing entry without changing the size; for index 2 in a list of three,
        // the third entry is overwritten.
        _importList.set(index, v_import);
    }

    public void set_import(HymosTransferDbImportRunTaskComplexType[] _importArray)
    {
        //-- copy array
        _importList.clear();
        
        // The list was already cleared, so a null array leaves it empty and then throws
        // NullPointerException at its length.
        for (int i = 0; i < _importArray.length; i++) {
            _importList.add(_importArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.HymosTransferDbImportRunComplexType unmarshalHymosTransferDbImportRunComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML read from reader; the cast matches the class
        // passed to unmarshal.
        return (nl.ixvodex.fews.castor.HymosTransferDbImportRunComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.HymosTransferDbImportRunComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
