/*
 * Holds a repeated list of strings and a single zoom level string that the enclosing function bean
 * carries as a nested container object. The strings sit in a raw ArrayList and are reached by
 * index, as a copied array or by enumeration. The add, set, remove and clear methods change them
 * in place. The marshal, validate and static unmarshal methods hand the whole object to Castor's
 * Marshaller, Validator or Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class InterpolationSpatialGridToPolygonsComplexTypeSequence implements java.io.Serializable {

    /**
     * A raw list: every getter casts elements to String, so it must only be filled through the
     * String-typed adders and setters here.
     */
    private java.util.ArrayList _localDatumCoverageTileArchiveFileList;

    /**
     * Kept as an unparsed string, and null until set.
     */
    private java.lang.String _zoomLevel;

    public InterpolationSpatialGridToPolygonsComplexTypeSequence() {
        super();
        // The list starts empty, not null, so the count and array getters work on a fresh instance
        // and return 0 and an empty array.
        this._localDatumCoverageTileArchiveFileList = new java.util.ArrayList();
    }


    public void addLocalDatumCoverageTileArchiveFile(java.lang.String vLocalDatumCoverageTileArchiveFile) throws java.lang.IndexOutOfBoundsException {
        this._localDatumCoverageTileArchiveFileList.add(vLocalDatumCoverageTileArchiveFile);
    }

    /**
     * ArrayList rejects an index below 0 or above the size; an index equal to the size appends to
     * the end.
     */
    public void addLocalDatumCoverageTileArchiveFile(int index, java.lang.String vLocalDatumCoverageTileArchiveFile) throws java.lang.IndexOutOfBoundsException {
        this._localDatumCoverageTileArchiveFileList.add(index, vLocalDatumCoverageTileArchiveFile);
    }

    public void clearLocalDatumCoverageTileArchiveFile() {
        this._localDatumCoverageTileArchiveFileList.clear();
    }

    public java.util.Enumeration enumerateLocalDatumCoverageTileArchiveFile() {
        return new IteratorEnumeration(this._localDatumCoverageTileArchiveFileList.iterator());
    }

    public java.lang.String getLocalDatumCoverageTileArchiveFile(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _localDatumCoverageTileArchiveFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _localDatumCoverageTileArchiveFileList.get(index);
    }

    /**
     * Copies the list into a new array, so changes to the returned array do not reach the stored
     * list.
     */
    public java.lang.String[] getLocalDatumCoverageTileArchiveFile() {
        int size = _localDatumCoverageTileArchiveFileList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int y = 0; y < size; y++) {
            mArray[y] = (java.lang.String) _localDatumCoverageTileArchiveFileList.get(y);
        }
        return mArray;
    }

    public int getLocalDatumCoverageTileArchiveFileCount() {
        return this._localDatumCoverageTileArchiveFileList.size();
    }


    public java.lang.String getZoomLevel() {
        return this._zoomLevel;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument by String.equals; a null argument
     * removes the first null entry, if any.
     */
    public boolean removeLocalDatumCoverageTileArchiveFile(java.lang.String vLocalDatumCoverageTileArchiveFile) {
        boolean removed = _localDatumCoverageTileArchiveFileList.remove(vLocalDatumCoverageTileArchiveFile);
        return removed;
    }

    public void setLocalDatumCoverageTileArchiveFile(int index, java.lang.String vLocalDatumCoverageTileArchiveFile) throws java.lang.IndexOutOfBoundsException {
        // As with the indexed getter, an index equal to the size gets past this check, and
        // ArrayList.set then throws because set cannot append.
        if (index < 0 || index > _localDatumCoverageTileArchiveFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _localDatumCoverageTileArchiveFileList.set(index, vLocalDatumCoverageTileArchiveFile);
    }

    /**
     * The list is cleared before the array is read, so a null array throws NullPointerException
     * and leaves the list empty.
     */
    public void setLocalDatumCoverageTileArchiveFile(java.lang.String[] vLocalDatumCoverageTileArchiveFileArray) {
        //-- copy array
        _localDatumCoverageTileArchiveFileList.clear();

        for (int i = 0; i < vLocalDatumCoverageTileArchiveFileArray.length; i++) {
            this._localDatumCoverageTileArchiveFileList.add(vLocalDatumCoverageTileArchiveFileArray[i]);
        }
    }

    public void setZoomLevel(java.lang.String zoomLevel) {
        this._zoomLevel = zoomLevel;
    }

    public static nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence unmarshalInterpolationSpatialGridToPolygonsComplexTypeSequence(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor returns an Object for the requested class; the cast narrows it to this sequence
        // type.
        return (nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator checks this object against its Castor descriptor's field rules and
        // throws ValidationException on the first rule broken.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
