/*
 * Wraps an ordered list of ExportRunComplexType entries as one serializable root object. Entries
 * are added, inserted, replaced, removed or bulk-set through the list accessors, and are read back
 * singly, as a copied array or as an enumeration. The list is created in the constructor and never
 * reassigned. marshal, unmarshalExportRun and validate pass the whole object to Castor's
 * Marshaller, Unmarshaller and Validator, and isValid turns a ValidationException into false.
 */
package nl.ixvodex.fews.castor;

public class ExportRun implements java.io.Serializable {
    /**
     * Untyped list that is only ever filled with ExportRunComplexType values by the methods here,
     * so the casts in the getters hold for lists built through this class.
     */
    private java.util.ArrayList _exportList;


    public ExportRun() {
        super();
        _exportList = new java.util.ArrayList();
    }


    public void addExport(ExportRunComplexType vExport)
            throws IndexOutOfBoundsException {
        _exportList.add(vExport);
    }


    /**
     * Valid indexes run from 0 to size. For example, with 3 entries, index 3 appends and index 4
     * makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addExport(int index, ExportRunComplexType vExport)
            throws IndexOutOfBoundsException {
        _exportList.add(index, vExport);
    }


    public void clearExport() {
        _exportList.clear();
    }


    /**
     * The enumeration reads the live list, so modifying it while enumerating makes the iterator
     * throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateExport() {
        return new org.exolab.castor.util.IteratorEnumeration(_exportList.iterator());
    }


    public ExportRunComplexType getExport(int index)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _exportList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ExportRunComplexType) _exportList.get(index);
    }


    /**
     * Returns a new array, so resizing or reordering it does not affect the list. The
     * ExportRunComplexType objects themselves are shared.
     */
    public ExportRunComplexType[] getExport() {
        int size = _exportList.size();
        ExportRunComplexType[] mArray = new ExportRunComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ExportRunComplexType) _exportList.get(index);
        }

        return mArray;
    }


    public int getExportCount() {
        return _exportList.size();
    }


    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    /**
     * Matches by equals and removes only the first match. It returns false when nothing matches.
     */
    public boolean removeExport(ExportRunComplexType vExport) {
        boolean removed = _exportList.remove(vExport);
        return removed;
    }


    public void setExport(int index, ExportRunComplexType vExport)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _exportList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _exportList.set(index, vExport);
    }


    /**
     * Clearing happens before the array is read, so a null argument throws NullPointerException
     * and leaves the list empty.
     */
    public void setExport(ExportRunComplexType[] exportArray) {
        //-- copy array
        _exportList.clear();

        for (int i = 0; i < exportArray.length; i++) {
            _exportList.add(exportArray[i]);
        }
    }


    /**
     * Castor builds the instance from the reader's XML, and the result is cast to ExportRun.
     */
    public static ExportRun unmarshalExportRun(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ExportRun)
                org.exolab.castor.xml.Unmarshaller.unmarshal(ExportRun.class, reader);
    }


    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
