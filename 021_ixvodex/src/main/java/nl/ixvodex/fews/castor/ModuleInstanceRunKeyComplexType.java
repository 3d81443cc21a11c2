package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModuleInstanceRunKeyComplexType.
 */
public class ModuleInstanceRunKeyComplexType implements java.io.Serializable {


    //--------------------------/
    //   Member Variables /
    //--------------------------/

    /**
     * Field _taskRunId.
     */
    private java.lang.String _taskRunId;

    /**
     * Field _moduleInstanceIdList.
     */
    private java.util.ArrayList _moduleInstanceIdList;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceRunKeyComplexType() {
        super();
        // taskRunId starts null. The id list is created once and never replaced, so it is empty
        // rather than null on a new key.
        this._moduleInstanceIdList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType()


    //-----------/
    //   Methods /
    //-----------/

    /**
     * Method addModuleInstanceId.
     * 
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the id at the end. Null ids and repeated ids are both kept.
        this._moduleInstanceIdList.add(vModuleInstanceId);
    } //-- void addModuleInstanceId(java.lang.String) 

    /**
     * Method addModuleInstanceId.
     * 
     * @param index
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // Later ids shift up by one. An index equal to the count appends. Below zero or above the
        // count, ArrayList throws IndexOutOfBoundsException.
        this._moduleInstanceIdList.add(index, vModuleInstanceId);
    } //-- void addModuleInstanceId(int, java.lang.String) 

    /**
     * Method clearModuleInstanceId.
     */
    public void clearModuleInstanceId() {
        // Removes every id but keeps taskRunId and the same list object.
        this._moduleInstanceIdList.clear();
    } //-- void clearModuleInstanceId() 

    /**
     * Method enumerateModuleInstanceId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateModuleInstanceId() {
        // Iterates the live list, not a copy. Changing the ids while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleInstanceIdList.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceId() 

    /**
     * Method getModuleInstanceId.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getModuleInstanceId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The class only adds strings, so this cast holds for values put in through it.
        return (java.lang.String) _moduleInstanceIdList.get(index);
    } //-- java.lang.String getModuleInstanceId(int) 

    /**
     * Method getModuleInstanceId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleInstanceId() {
        // A new array on every call. Changing its slots does not change the stored ids.
        final int size = this._moduleInstanceIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _moduleInstanceIdList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getModuleInstanceId() 

    /**
     * Method getModuleInstanceIdCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceIdCount() {
        return this._moduleInstanceIdList.size();
    } //-- int getModuleInstanceIdCount() 

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId() {
        return this._taskRunId;
    } //-- java.lang.String getTaskRunId() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Other exceptions propagate.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this key as XML to the writer, which this method does not close.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeModuleInstanceId.
     * 
     * @param vModuleInstanceId
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleInstanceId(final java.lang.String vModuleInstanceId) {
        // String equality decides the match, so only the first id with the same characters is
        // removed. For example, ids "a", "b", "a" become "b", "a".
        final boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    } //-- boolean removeModuleInstanceId(java.lang.String) 

    /**
     * Method setModuleInstanceId.
     * 
     * @param index
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the id in place, so the count stays the same.
        this._moduleInstanceIdList.set(index, vModuleInstanceId);
    } //-- void setModuleInstanceId(int, java.lang.String) 

    /**
     * Method setModuleInstanceId.
     * 
     * @param moduleInstanceIdArray
     */
    public void setModuleInstanceId(final java.lang.String[] moduleInstanceIdArray) {
        //-- copy array
        _moduleInstanceIdList.clear();
        // Clears before reading the array, so a null array leaves no ids and then throws
        // NullPointerException. Null entries are copied as they are.
        for (int i = 0; i < moduleInstanceIdArray.length; i++) {
            this._moduleInstanceIdList.add(moduleInstanceIdArray[i]);
        }
    } //-- void setModuleInstanceId(java.lang.String[]) 

    /**
     * Sets the value of field 'taskRunId'.
     * 
     * @param taskRunId the value of field 'taskRunId'.
     */
    public void setTaskRunId(final java.lang.String taskRunId) {
        this._taskRunId = taskRunId;
    } //-- void setTaskRunId(java.lang.String) 

    /**
     * Method unmarshalModuleInstanceRunKeyComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType unmarshalModuleInstanceRunKeyComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader into a new key. The cast matches the class passed
        // in.
        return (nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType unmarshalModuleInstanceRunKeyComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so no state is kept between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
