package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StartUpActivitiesComplexType.
 */
@SuppressWarnings("serial")
public class StartUpActivitiesComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _purgeActivityList
     */
    private java.util.ArrayList _purgeActivityList;

    /**
     * Field _makeDirList
     */
    private java.util.ArrayList _makeDirList;

    /**
     * Field _unzipActivityList
     */
    private java.util.ArrayList _unzipActivityList;

    /**
     * Field _zipActivityList
     */
    private java.util.ArrayList _zipActivityList;


    //----------------/
    //- Constructors -/
    //----------------/

    public StartUpActivitiesComplexType() {
        super();
        // All four lists are created here and never reassigned, so the getters, counts and clear
        // methods never meet a null list, and a new instance reports a count of zero for each.
        _purgeActivityList = new ArrayList();
        _makeDirList = new ArrayList();
        _unzipActivityList = new ArrayList();
        _zipActivityList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMakeDir
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMakeDir(final MakeDirActivityComplexType vMakeDir)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList also takes null, and a null entry is later returned as is
        // by both getMakeDir overloads.
        _makeDirList.add(vMakeDir);
    }

    /**
     * 
     * 
     * @param index
     * @param vMakeDir
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMakeDir(final int index, final MakeDirActivityComplexType vMakeDir)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts the later ones up. With 3 entries,
        // index 3 appends and index 4 makes ArrayList throw IndexOutOfBoundsException.
        _makeDirList.add(index, vMakeDir);
    }

    /**
     * 
     * 
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPurgeActivity(final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, with the same null handling as addMakeDir.
        _purgeActivityList.add(vPurgeActivity);
    }

    /**
     * 
     * 
     * @param index
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPurgeActivity(final int index, final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts the later entries. Valid indexes run from 0 to the current count
        // inclusive.
        _purgeActivityList.add(index, vPurgeActivity);
    }

    /**
     * 
     * 
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUnzipActivity(final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, with the same null handling as addMakeDir.
        _unzipActivityList.add(vUnzipActivity);
    }

    /**
     * 
     * 
     * @param index
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUnzipActivity(final int index, final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts the later entries. Valid indexes run from 0 to the current count
        // inclusive.
        _unzipActivityList.add(index, vUnzipActivity);
    }

    /**
     * 
     * 
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZipActivity(final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, with the same null handling as addMakeDir.
        _zipActivityList.add(vZipActivity);
    }

    /**
     * 
     * 
     * @param index
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZipActivity(final int index, final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts the later entries. Valid indexes run from 0 to the current count
        // inclusive.
        _zipActivityList.add(index, vZipActivity);
    }

    /**
     * Method clearMakeDir
     */
    public void clearMakeDir() {
        // Empties the list in place. Arrays already returned by getMakeDir() keep their elements.
        _makeDirList.clear();
    }

    /**
     * Method clearPurgeActivity
     */
    public void clearPurgeActivity() {
        _purgeActivityList.clear();
    }

    /**
     * Method clearUnzipActivity
     */
    public void clearUnzipActivity() {
        _unzipActivityList.clear();
    }

    /**
     * Method clearZipActivity
     */
    public void clearZipActivity() {
        _zipActivityList.clear();
    }

    /**
     * Method enumerateMakeDir
     */
    public java.util.Enumeration enumerateMakeDir() {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the ArrayList iterator throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_makeDirList.iterator());
    }

    /**
     * Method enumeratePurgeActivity
     */
    public java.util.Enumeration enumeratePurgeActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_purgeActivityList.iterator());
    }

    /**
     * Method enumerateUnzipActivity
     */
    public java.util.Enumeration enumerateUnzipActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_unzipActivityList.iterator());
    }

    /**
     * Method enumerateZipActivity
     */
    public java.util.Enumeration enumerateZipActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_zipActivityList.iterator());
    }

    /**
     * Returns the value of field 'makeDir'.
     * 
     * @param index
     * @return the value of field 'makeDir'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public MakeDirActivityComplexType getMakeDir(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _makeDirList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the typed add and set methods are the only way entries reach this
        // private list.
        return (MakeDirActivityComplexType) _makeDirList.get(index);
    }

    /**
     * Returns the value of field 'makeDir'.
     * 
     * @return the value of field 'makeDir'.
     */
    public MakeDirActivityComplexType[] getMakeDir() {
        // Copies into a new array sized to the current count. An empty list gives a zero-length
        // array, never null. Changing the array does not change the list, although the elements
        // themselves are shared.
        int size = _makeDirList.size();
        MakeDirActivityComplexType[] mArray = new MakeDirActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MakeDirActivityComplexType) _makeDirList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMakeDirCount
     */
    public int getMakeDirCount() {
        return _makeDirList.size();
    }

    /**
     * Returns the value of field 'purgeActivity'.
     * 
     * @param index
     * @return the value of field 'purgeActivity'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PurgeActivityComplexType getPurgeActivity(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _purgeActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (PurgeActivityComplexType) _purgeActivityList.get(index);
    }

    /**
     * Returns the value of field 'purgeActivity'.
     * 
     * @return the value of field 'purgeActivity'.
     */
    public PurgeActivityComplexType[] getPurgeActivity() {
        // Same copy rules as getMakeDir(): a new array, zero-length when the list is empty.
        int size = _purgeActivityList.size();
        PurgeActivityComplexType[] mArray = new PurgeActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PurgeActivityComplexType) _purgeActivityList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPurgeActivityCount
     */
    public int getPurgeActivityCount() {
        return _purgeActivityList.size();
    }

    /**
     * Returns the value of field 'unzipActivity'.
     * 
     * @param index
     * @return the value of field 'unzipActivity'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public UnzipActivityComplexType getUnzipActivity(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _unzipActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (UnzipActivityComplexType) _unzipActivityList.get(index);
    }

    /**
     * Returns the value of field 'unzipActivity'.
     * 
     * @return the value of field 'unzipActivity'.
     */
    public UnzipActivityComplexType[] getUnzipActivity() {
        // Same copy rules as getMakeDir(): a new array, zero-length when the list is empty.
        int size = _unzipActivityList.size();
        UnzipActivityComplexType[] mArray = new UnzipActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (UnzipActivityComplexType) _unzipActivityList.get(index);
        }
        return mArray;
    }

    /**
     * Method getUnzipActivityCount
     */
    public int getUnzipActivityCount() {
        return _unzipActivityList.size();
    }

    /**
     * Returns the value of field 'zipActivity'.
     * 
     * @param index
     * @return the value of field 'zipActivity'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ZipActivityComplexType getZipActivity(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _zipActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ZipActivityComplexType) _zipActivityList.get(index);
    }

    /**
     * Returns the value of field 'zipActivity'.
     * 
     * @return the value of field 'zipActivity'.
     */
    public ZipActivityComplexType[] getZipActivity() {
        // Same copy rules as getMakeDir(): a new array, zero-length when the list is empty.
        int size = _zipActivityList.size();
        ZipActivityComplexType[] mArray = new ZipActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ZipActivityComplexType) _zipActivityList.get(index);
        }
        return mArray;
    }

    /**
     * Method getZipActivityCount
     */
    public int getZipActivityCount() {
        return _zipActivityList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other exception from validate() still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML in the element order set by
        // StartUpActivitiesComplexTypeDescriptor.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMakeDir
     * 
     * @param vMakeDir
     */
    public boolean removeMakeDir(final MakeDirActivityComplexType vMakeDir) {
        // Removes only the first entry that equals the argument. It returns false and leaves the
        // list unchanged when there is no match.
        boolean removed = _makeDirList.remove(vMakeDir);
        return removed;
    }

    /**
     * Method removePurgeActivity
     * 
     * @param vPurgeActivity
     */
    public boolean removePurgeActivity(final PurgeActivityComplexType vPurgeActivity) {
        boolean removed = _purgeActivityList.remove(vPurgeActivity);
        return removed;
    }

    /**
     * Method removeUnzipActivity
     * 
     * @param vUnzipActivity
     */
    public boolean removeUnzipActivity(final UnzipActivityComplexType vUnzipActivity) {
        boolean removed = _unzipActivityList.remove(vUnzipActivity);
        return removed;
    }

    /**
     * Method removeZipActivity
     * 
     * @param vZipActivity
     */
    public boolean removeZipActivity(final ZipActivityComplexType vZipActivity) {
        boolean removed = _zipActivityList.remove(vZipActivity);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vMakeDir
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMakeDir(final int index, final MakeDirActivityComplexType vMakeDir)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _makeDirList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the count stays the same.
        _makeDirList.set(index, vMakeDir);
    }

    /**
     * 
     * 
     * @param makeDirArray
     */
    public void setMakeDir(final MakeDirActivityComplexType[] makeDirArray) {
        //-- copy array
        _makeDirList.clear();

        // The list was cleared before this loop, so the array fully replaces the old contents. A
        // null array throws NullPointerException here after the list is already empty. Later
        // changes to the array do not reach the list.
        for (int i = 0; i < makeDirArray.length; i++) {
            _makeDirList.add(makeDirArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPurgeActivity(final int index, final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _purgeActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _purgeActivityList.set(index, vPurgeActivity);
    }

    /**
     * 
     * 
     * @param purgeActivityArray
     */
    public void setPurgeActivity(final PurgeActivityComplexType[] purgeActivityArray) {
        //-- copy array
        _purgeActivityList.clear();

        // Same replace-all rules as setMakeDir(array). A null array leaves the list empty before
        // the exception.
        for (int i = 0; i < purgeActivityArray.length; i++) {
            _purgeActivityList.add(purgeActivityArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUnzipActivity(final int index, final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _unzipActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _unzipActivityList.set(index, vUnzipActivity);
    }

    /**
     * 
     * 
     * @param unzipActivityArray
     */
    public void setUnzipActivity(final UnzipActivityComplexType[] unzipActivityArray) {
        //-- copy array
        _unzipActivityList.clear();

        // Same replace-all rules as setMakeDir(array). A null array leaves the list empty before
        // the exception.
        for (int i = 0; i < unzipActivityArray.length; i++) {
            _unzipActivityList.add(unzipActivityArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setZipActivity(final int index, final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _zipActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _zipActivityList.set(index, vZipActivity);
    }

    /**
     * 
     * 
     * @param zipActivityArray
     */
    public void setZipActivity(final ZipActivityComplexType[] zipActivityArray) {
        //-- copy array
        _zipActivityList.clear();

        // Same replace-all rules as setMakeDir(array). A null array leaves the list empty before
        // the exception.
        for (int i = 0; i < zipActivityArray.length; i++) {
            _zipActivityList.add(zipActivityArray[i]);
        }
    }

    /**
     * Method unmarshalStartUpActivitiesComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StartUpActivitiesComplexType unmarshalStartUpActivitiesComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class itself is the unmarshal target.
        return (nl.ixvodex.fews.castor.StartUpActivitiesComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StartUpActivitiesComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. Each list has minOccurs 0, so empty lists pass.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
