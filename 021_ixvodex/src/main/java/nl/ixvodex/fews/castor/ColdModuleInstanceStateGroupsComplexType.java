package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ColdModuleInstanceStateGroupsComplexType.
**/
public class ColdModuleInstanceStateGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version = "1.0";

    /**
     * Starts as null. The constructor does not create a default group.
     */
    private nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType _defaultGroup;

    /**
     * List of worklist to write addional states
     * (ColdModuleInstanceStateGroupComplexType)
     * 
     */
    private java.util.ArrayList _additionalGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColdModuleInstanceStateGroupsComplexType() {
        super();
        // version is "1.0" until setVersion is called, even when no value is supplied elsewhere.
        setVersion("1.0");
        // The list is created once here and never replaced, so add, get and count never meet a
        // null list.
        this._additionalGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAdditionalGroup
    **/
    public void addAdditionalGroup(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Null and duplicate entries are accepted as given.
        this._additionalGroupList.add(vAdditionalGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vAdditionalGroup
    **/
    public void addAdditionalGroup(int index, nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // index may run from 0 to the current count. Any other value makes ArrayList throw
        // IndexOutOfBoundsException and leaves the list unchanged.
        this._additionalGroupList.add(index, vAdditionalGroup);
    }

    public void clearAdditionalGroup()
    {
        this._additionalGroupList.clear();
    }

    public java.util.Enumeration enumerateAdditionalGroup()
    {
        // Wraps the live iterator. Changing the list while enumerating makes the next access throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._additionalGroupList.iterator());
    }

    /**
     * Method getAdditionalGroup.
     * 
     * @param index
     * @return the value of the
     * ColdModuleInstanceStateGroupComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType getAdditionalGroup(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._additionalGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Indexes that hold an entry run from 0 to getAdditionalGroupCount() - 1.
        return (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType) _additionalGroupList.get(index);
    }

    /**
     * Method getAdditionalGroup.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] getAdditionalGroup()
    {
        int size = this._additionalGroupList.size();
        // Each call builds a new array, so writing to it leaves the list alone. The group objects
        // themselves are shared.
        nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] mArray = new nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType) this._additionalGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAdditionalGroupCount.
     * 
     * @return the size of this collection
     */
    public int getAdditionalGroupCount()
    {
        return this._additionalGroupList.size();
    }

    /**
     * Returns the value of field 'defaultGroup'.
     * 
     * @return the value of field 'DefaultGroup'.
    **/
    public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType getDefaultGroup()
    {
        return this._defaultGroup;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
    **/
    public java.lang.String getVersion()
    {
        return this._version;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAdditionalGroup
     * 
     * 
     * 
     * @param vAdditionalGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeAdditionalGroup(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup)
    {
        // Removes only the first entry equal to the argument, and returns false when there is
        // none.
        boolean removed = _additionalGroupList.remove(vAdditionalGroup);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vAdditionalGroup
    **/
    public void setAdditionalGroup(int index, nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._additionalGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place. The count does not change.
        this._additionalGroupList.set(index, vAdditionalGroup);
    }

    /**
     * 
     * 
     * @param additionalGroupArray
     */
    public void setAdditionalGroup(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] additionalGroupArray)
    {
        //-- copy array
        _additionalGroupList.clear();
        // A null array throws NullPointerException after the list has already been emptied above.
        for (int i = 0; i < additionalGroupArray.length; i++) {
            this._additionalGroupList.add(additionalGroupArray[i]);
        }
    }

    /**
     * Sets the value of field 'defaultGroup'.
     * 
     * @param defaultGroup the value of field 'defaultGroup'.
    **/
    public void setDefaultGroup(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType defaultGroup)
    {
        this._defaultGroup = defaultGroup;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
    **/
    public void setVersion(java.lang.String version)
    {
        // Null is accepted and replaces the "1.0" default.
        this._version = version;
    }

    /**
     * Method unmarshalColdModuleInstanceStateGroupsComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType unmarshalColdModuleInstanceStateGroupsComplexType(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        return (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
