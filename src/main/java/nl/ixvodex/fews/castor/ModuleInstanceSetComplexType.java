package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModuleInstanceSetComplexType.
 */
public class ModuleInstanceSetComplexType implements java.io.Serializable {
    private ArrayList _moduleInstanceSetComplexTypeChoiceList = new ArrayList();



    //--------------------------/
    //   Member Variables /
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _moduleInstanceIdList.
     */
    private java.util.ArrayList _moduleInstanceIdList;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceSetComplexType() {
        super();
        // id, name and description start null. The id list is created once and never replaced, so
        // it starts empty, not null.
        this._moduleInstanceIdList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceSetComplexType()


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
        // Appends the id at the end. Null ids and duplicate ids are both stored.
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
        // Later ids move up one place. An index equal to the count appends. Below zero or above
        // the count, ArrayList throws IndexOutOfBoundsException.
        this._moduleInstanceIdList.add(index, vModuleInstanceId);
    } //-- void addModuleInstanceId(int, java.lang.String) 

    /**
     * Method clearModuleInstanceId.
     */
    public void clearModuleInstanceId() {
        // Removes all ids but keeps id, name, description and the same list object.
        this._moduleInstanceIdList.clear();
    } //-- void clearModuleInstanceId() 

    /**
     * Method enumerateModuleInstanceId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateModuleInstanceId() {
        // Walks the live list, not a copy. Changing the ids during the walk makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleInstanceIdList.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceId() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    } //-- java.lang.String getId() 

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

        // Only strings are added by this class, so the cast holds for values put in through it.
        return (java.lang.String) _moduleInstanceIdList.get(index);
    } //-- java.lang.String getModuleInstanceId(int) 

    /**
     * Method getModuleInstanceId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleInstanceId() {
        // Builds a new array on each call, so callers can change it without touching the set.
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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Other exceptions reach the caller.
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
        // Castor writes this set as XML to the writer, which this method does not close.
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
        // Matches by string value and removes only the first occurrence. For example, ids "x",
        // "y", "x" become "y", "x".
        final boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    } //-- boolean removeModuleInstanceId(java.lang.String) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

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
        // The list is cleared first, so a null array leaves the set without ids and then throws
        // NullPointerException. Null entries are copied as they are.
        for (int i = 0; i < moduleInstanceIdArray.length; i++) {
            this._moduleInstanceIdList.add(moduleInstanceIdArray[i]);
        }
    } //-- void setModuleInstanceId(java.lang.String[]) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshalModuleInstanceSetComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModuleInstanceSetComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceSetComplexType unmarshalModuleInstanceSetComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader into a new set. The cast matches the class passed
        // in.
        return (nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceSetComplexType unmarshalModuleInstanceSetComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator each call, so no validation state carries over.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()


    public ModuleInstanceSetComplexTypeChoice getModuleInstanceSetComplexTypeChoice(final int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceSetComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceSetComplexTypeChoice) _moduleInstanceSetComplexTypeChoiceList
                .get(index);
    }

    /**
     * Copies the choices into a new array in list order; the caller may change that array freely.
     */
    public ModuleInstanceSetComplexTypeChoice[] getModuleInstanceSetComplexTypeChoice() {
        int size = _moduleInstanceSetComplexTypeChoiceList.size();
        ModuleInstanceSetComplexTypeChoice[] mArray = new ModuleInstanceSetComplexTypeChoice[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceSetComplexTypeChoice) _moduleInstanceSetComplexTypeChoiceList
                    .get(index);
        }

        return mArray;
    }

}
