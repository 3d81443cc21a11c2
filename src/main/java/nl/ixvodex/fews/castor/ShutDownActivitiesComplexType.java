package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ShutDownActivitiesComplexType.
 */
public class ShutDownActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _unzipActivityList;

    /**
     * These lists are assigned only in the constructor and never replaced. Each keeps elements in
     * insertion order and accepts null and duplicate entries.
     */
    private java.util.ArrayList _zipActivityList;

    private java.util.ArrayList _purgeActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShutDownActivitiesComplexType() {
        super();
        // All three lists start empty, not null. Counts therefore read 0 and the array getters
        // return empty arrays before anything is added.
        _unzipActivityList = new ArrayList();
        _zipActivityList = new ArrayList();
        _purgeActivityList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPurgeActivity(
            final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. ArrayList checks for neither null nor duplicates.
        _purgeActivityList.add(vPurgeActivity);
    } //-- void addPurgeActivity(PurgeActivityComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPurgeActivity(
            final int index,
            final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size inclusive and shifts later elements up by one.
        // With 2 elements, index 2 appends and index 3 throws IndexOutOfBoundsException.
        _purgeActivityList.add(index, vPurgeActivity);
    } //-- void addPurgeActivity(int, PurgeActivityComplexType) 

    /**
     * 
     * 
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUnzipActivity(
            final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        _unzipActivityList.add(vUnzipActivity);
    } //-- void addUnzipActivity(UnzipActivityComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUnzipActivity(
            final int index,
            final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Same index rule as addPurgeActivity(int, ...): 0 to size inclusive, and later elements
        // move up.
        _unzipActivityList.add(index, vUnzipActivity);
    } //-- void addUnzipActivity(int, UnzipActivityComplexType) 

    /**
     * 
     * 
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZipActivity(
            final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        _zipActivityList.add(vZipActivity);
    } //-- void addZipActivity(ZipActivityComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZipActivity(
            final int index,
            final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Same index rule: 0 to size inclusive.
        _zipActivityList.add(index, vZipActivity);
    } //-- void addZipActivity(int, ZipActivityComplexType) 

    /**
     * Method clearPurgeActivity
     */
    public void clearPurgeActivity() {
        _purgeActivityList.clear();
    } //-- void clearPurgeActivity() 

    /**
     * Method clearUnzipActivity
     */
    public void clearUnzipActivity() {
        _unzipActivityList.clear();
    } //-- void clearUnzipActivity() 

    /**
     * Method clearZipActivity
     */
    public void clearZipActivity() {
        _zipActivityList.clear();
    } //-- void clearZipActivity() 

    /**
     * Method enumeratePurgeActivity
     */
    public java.util.Enumeration enumeratePurgeActivity() {
        // The enumeration walks the live list. Adding or removing through this object while it is
        // in use makes the list's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_purgeActivityList.iterator());
    } //-- java.util.Enumeration enumeratePurgeActivity() 

    /**
     * Method enumerateUnzipActivity
     */
    public java.util.Enumeration enumerateUnzipActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_unzipActivityList.iterator());
    } //-- java.util.Enumeration enumerateUnzipActivity() 

    /**
     * Method enumerateZipActivity
     */
    public java.util.Enumeration enumerateZipActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_zipActivityList.iterator());
    } //-- java.util.Enumeration enumerateZipActivity() 

    /**
     * Method getPurgeActivity
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PurgeActivityComplexType getPurgeActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _purgeActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (PurgeActivityComplexType) _purgeActivityList.get(index);
    } //-- PurgeActivityComplexType getPurgeActivity(int) 

    /**
     * Method getPurgeActivity
     */
    public PurgeActivityComplexType[] getPurgeActivity() {
        final int size = _purgeActivityList.size();
        final PurgeActivityComplexType[] mArray = new PurgeActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            // Copies into a new array, so changing the returned array leaves the list untouched.
            // The element objects themselves are shared, not copied.
            mArray[index] = (PurgeActivityComplexType) _purgeActivityList.get(index);
        }
        return mArray;
    } //-- PurgeActivityComplexType[] getPurgeActivity() 

    /**
     * Method getPurgeActivityCount
     */
    public int getPurgeActivityCount() {
        return _purgeActivityList.size();
    } //-- int getPurgeActivityCount() 

    /**
     * Method getUnzipActivity
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public UnzipActivityComplexType getUnzipActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _unzipActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (UnzipActivityComplexType) _unzipActivityList.get(index);
    } //-- UnzipActivityComplexType getUnzipActivity(int) 

    /**
     * Method getUnzipActivity
     */
    public UnzipActivityComplexType[] getUnzipActivity() {
        final int size = _unzipActivityList.size();
        final UnzipActivityComplexType[] mArray = new UnzipActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (UnzipActivityComplexType) _unzipActivityList.get(index);
        }
        return mArray;
    } //-- UnzipActivityComplexType[] getUnzipActivity() 

    /**
     * Method getUnzipActivityCount
     */
    public int getUnzipActivityCount() {
        return _unzipActivityList.size();
    } //-- int getUnzipActivityCount() 

    /**
     * Method getZipActivity
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ZipActivityComplexType getZipActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _zipActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ZipActivityComplexType) _zipActivityList.get(index);
    } //-- ZipActivityComplexType getZipActivity(int) 

    /**
     * Method getZipActivity
     */
    public ZipActivityComplexType[] getZipActivity() {
        final int size = _zipActivityList.size();
        final ZipActivityComplexType[] mArray = new ZipActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ZipActivityComplexType) _zipActivityList.get(index);
        }
        return mArray;
    } //-- ZipActivityComplexType[] getZipActivity() 

    /**
     * Method getZipActivityCount
     */
    public int getZipActivityCount() {
        return _zipActivityList.size();
    } //-- int getZipActivityCount() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (final ValidationException vex) {
            // Only ValidationException becomes false. Any other exception from validate reaches
            // the caller.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePurgeActivity
     * 
     * @param vPurgeActivity
     */
    public boolean removePurgeActivity(
            final PurgeActivityComplexType vPurgeActivity) {
        // Removes only the first element equal to the argument by equals. Returns false and leaves
        // the list unchanged when nothing matches.
        final boolean removed = _purgeActivityList.remove(vPurgeActivity);
        return removed;
    } //-- boolean removePurgeActivity(PurgeActivityComplexType) 

    /**
     * Method removeUnzipActivity
     * 
     * @param vUnzipActivity
     */
    public boolean removeUnzipActivity(
            final UnzipActivityComplexType vUnzipActivity) {
        final boolean removed = _unzipActivityList.remove(vUnzipActivity);
        return removed;
    } //-- boolean removeUnzipActivity(UnzipActivityComplexType) 

    /**
     * Method removeZipActivity
     * 
     * @param vZipActivity
     */
    public boolean removeZipActivity(
            final ZipActivityComplexType vZipActivity) {
        final boolean removed = _zipActivityList.remove(vZipActivity);
        return removed;
    } //-- boolean removeZipActivity(ZipActivityComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPurgeActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPurgeActivity(
            final int index,
            final PurgeActivityComplexType vPurgeActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _purgeActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size stays the same.
        _purgeActivityList.set(index, vPurgeActivity);
    } //-- void setPurgeActivity(int, PurgeActivityComplexType) 

    /**
     * 
     * 
     * @param purgeActivityArray
     */
    public void setPurgeActivity(
            final PurgeActivityComplexType[] purgeActivityArray) {
        //-- copy array
        _purgeActivityList.clear();
        
        // The list is emptied first, so the array replaces the contents rather than extending
        // them. Elements, including nulls, keep their array order.
        for (int i = 0; i < purgeActivityArray.length; i++) {
            _purgeActivityList.add(purgeActivityArray[i]);
        }
    } //-- void setPurgeActivity(PurgeActivityComplexType[]) 

    /**
     * 
     * 
     * @param index
     * @param vUnzipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUnzipActivity(
            final int index,
            final UnzipActivityComplexType vUnzipActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _unzipActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _unzipActivityList.set(index, vUnzipActivity);
    } //-- void setUnzipActivity(int, UnzipActivityComplexType) 

    /**
     * 
     * 
     * @param unzipActivityArray
     */
    public void setUnzipActivity(
            final UnzipActivityComplexType[] unzipActivityArray) {
        //-- copy array
        _unzipActivityList.clear();
        
        for (int i = 0; i < unzipActivityArray.length; i++) {
            _unzipActivityList.add(unzipActivityArray[i]);
        }
    } //-- void setUnzipActivity(UnzipActivityComplexType[]) 

    /**
     * 
     * 
     * @param index
     * @param vZipActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setZipActivity(
            final int index,
            final ZipActivityComplexType vZipActivity)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _zipActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _zipActivityList.set(index, vZipActivity);
    } //-- void setZipActivity(int, ZipActivityComplexType) 

    /**
     * 
     * 
     * @param zipActivityArray
     */
    public void setZipActivity(
            final ZipActivityComplexType[] zipActivityArray) {
        //-- copy array
        _zipActivityList.clear();
        
        for (int i = 0; i < zipActivityArray.length; i++) {
            _zipActivityList.add(zipActivityArray[i]);
        }
    } //-- void setZipActivity(ZipActivityComplexType[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ShutDownActivitiesComplexType unmarshalShutDownActivitiesComplexType(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because the target class is passed to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.ShutDownActivitiesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ShutDownActivitiesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ShutDownActivitiesComplexType unmarshalShutDownActivitiesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
    throws ValidationException {
        final Validator validator = new Validator();
        // A new Validator is made on every call. Failures leave as ValidationException, which
        // isValid turns into false.
        validator.validate(this);
    } //-- void validate() 

}
