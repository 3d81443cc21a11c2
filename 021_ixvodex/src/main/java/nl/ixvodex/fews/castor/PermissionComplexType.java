package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * A permission identified by an id, holding a list of user
 * groups.
 * 
 */
public class PermissionComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _id;
    /**
     * The id starts as null and is stored exactly as passed to setId; nothing here checks it for
     * uniqueness or emptiness.
     */
    private java.util.ArrayList _userGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PermissionComplexType() {
        super();
        // Made once and never replaced, so user group methods always have a list. A new permission
        // has zero user groups.
        _userGroupList = new ArrayList<UserGroupId>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * The user group for the permission.
     * 
     * @param vUserGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserGroup(
            final UserGroupId vUserGroup)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends the group. Nulls and repeated groups are kept, in the order they were added.
        _userGroupList.add(vUserGroup);
    } //-- void addUserGroup(UserGroupId) 

    /**
     * The user group for the permission.
     * 
     * @param index
     * @param vUserGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserGroup(
            final int index,
            final UserGroupId vUserGroup)
    throws java.lang.IndexOutOfBoundsException
    {
        // Accepts 0 up to size, where size appends. Other indexes make ArrayList throw
        // IndexOutOfBoundsException and leave the groups unchanged.
        _userGroupList.add(index, vUserGroup);
    } //-- void addUserGroup(int, UserGroupId) 

    /**
     * Method clearUserGroup
     * 
     */
    public void clearUserGroup(
    )
    {
        _userGroupList.clear();
    } //-- void clearUserGroup() 

    /**
     * Method enumerateUserGroup
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateUserGroup(
    )
    {
        // The enumeration is over the live list. Changing the groups while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_userGroupList.iterator());
    } //-- java.util.Enumeration enumerateUserGroup() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public String getId(
    )
    {
        return this._id;
    } //-- String getId() 

    /**
     * The user group for the permission.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return UserGroupId
     */
    public UserGroupId getUserGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _userGroupList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }

        return (UserGroupId) _userGroupList.get(index);
    } //-- UserGroupId getUserGroup(int) 

    /**
     * The user group for the permission.
     * 
     * @return UserGroupId
     */
    public UserGroupId[] getUserGroup(
    )
    {
        final int size = _userGroupList.size();
        final UserGroupId[] mArray = new UserGroupId[size];

        for (int index = 0; index < size; index++) {
            // The array is new, but each entry is the same UserGroupId object held in the list. No
            // groups gives a zero-length array.
            mArray[index] = (UserGroupId) _userGroupList.get(index);
        }

        return mArray;
    } //-- UserGroupId[] getUserGroup() 

    /**
     * Method getUserGroupCount
     * 
     * 
     * 
     * @return int
     */
    public int getUserGroupCount(
    )
    {
        return _userGroupList.size();
    } //-- int getUserGroupCount() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        // Any ValidationException becomes false; other exceptions are not caught.
        try {
            validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeUserGroup
     * 
     * @param vUserGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeUserGroup(
            final UserGroupId vUserGroup)
    {
        // Uses equals and removes only one matching group per call.
        boolean removed = _userGroupList.remove(vUserGroup);
        return removed;
    } //-- boolean removeUserGroup(UserGroupId) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id)
    {
        // Accepted as given, null included.
        this._id = id;
    } //-- void setId(String) 

    /**
     * The user group for the permission.
     * 
     * @param index
     * @param vUserGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUserGroup(
            final int index,
            final UserGroupId vUserGroup)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _userGroupList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the group at that slot; the count stays the same.
        _userGroupList.set(index, vUserGroup);
    } //-- void setUserGroup(int, UserGroupId) 

    /**
     * The user group for the permission.
     * 
     * @param userGroupArray
     */
    public void setUserGroup(
            final UserGroupId[] userGroupArray)
    {
        // The list is cleared first, so passing null throws NullPointerException with all groups
        // already removed. An empty array just clears them.
        _userGroupList.clear();

        for (int i = 0; i < userGroupArray.length; i++) {
            _userGroupList.add(userGroupArray[i]);
        }
    } //-- void setUserGroup(UserGroupId[]) 

    /**
     * Method unmarshalPermissionComplexType
     * 
     * 
     * 
     * @param reader
     * @return PermissionComplexType
     */
    public static PermissionComplexType unmarshalPermissionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller builds the requested class, which the cast depends on; failures surface as
        // MarshalException or ValidationException.
        return (PermissionComplexType) Unmarshaller.unmarshal(PermissionComplexType.class, reader);
    } //-- PermissionComplexType unmarshalPermissionComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is used on every call.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
