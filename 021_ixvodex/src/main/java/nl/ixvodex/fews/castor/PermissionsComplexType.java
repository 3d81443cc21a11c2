package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PermissionsComplexType.
 * 
 */
public class PermissionsComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _permissionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PermissionsComplexType() {
        super();
        // The only state is this list, made once and never reassigned. A new instance holds no
        // permissions.
        _permissionList = new ArrayList<PermissionComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPermission
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPermission(
            final PermissionComplexType vPermission)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends the permission. Nulls and duplicates are stored as given, and no check is made
        // that ids are distinct.
        _permissionList.add(vPermission);
    } //-- void addPermission(PermissionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPermission
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPermission(
            final int index,
            final PermissionComplexType vPermission)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts 0 through size, where size appends. Other indexes throw
        // IndexOutOfBoundsException with the list unchanged.
        _permissionList.add(index, vPermission);
    } //-- void addPermission(int, PermissionComplexType) 

    /**
     * Method clearPermission
     * 
     */
    public void clearPermission(
    )
    {
        _permissionList.clear();
    } //-- void clearPermission() 

    /**
     * Method enumeratePermission
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePermission(
    )
    {
        // Walks the live list. Adding or removing permissions mid-walk makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_permissionList.iterator());
    } //-- java.util.Enumeration enumeratePermission() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return PermissionComplexType
     */
    public PermissionComplexType getPermission(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _permissionList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }

        return (PermissionComplexType) _permissionList.get(index);
    } //-- PermissionComplexType getPermission(int) 

    /**
     * 
     * 
     * @return PermissionComplexType
     */
    public PermissionComplexType[] getPermission(
    )
    {
        // Builds a new array that refers to the same permission objects. An empty list gives
        // length 0, never null.
        final int size = _permissionList.size();
        final PermissionComplexType[] mArray = new PermissionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PermissionComplexType) _permissionList.get(index);
        }

        return mArray;
    } //-- PermissionComplexType[] getPermission() 

    /**
     * Method getPermissionCount
     * 
     * 
     * 
     * @return int
     */
    public int getPermissionCount(
    )
    {
        return _permissionList.size();
    } //-- int getPermissionCount() 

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
        // Only validation failures are turned into false; other exceptions reach the caller.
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
     * Method removePermission
     * 
     * @param vPermission
     * @return true if the object was removed from the collection.
     */
    public boolean removePermission(
            final PermissionComplexType vPermission)
    {
        // Matches by equals and removes only the first equal permission.
        boolean removed = _permissionList.remove(vPermission);
        return removed;
    } //-- boolean removePermission(PermissionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPermission
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPermission(
            final int index,
            final PermissionComplexType vPermission)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _permissionList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the permission at that slot; the size stays the same.
        _permissionList.set(index, vPermission);
    } //-- void setPermission(int, PermissionComplexType) 

    /**
     * 
     * 
     * @param permissionArray
     */
    public void setPermission(
            final PermissionComplexType[] permissionArray)
    {
        // The existing permissions are dropped before the array is read. A null array then throws
        // NullPointerException with the list already empty, and a zero-length array just clears
        // it.
        _permissionList.clear();

        for (int i = 0; i < permissionArray.length; i++) {
            _permissionList.add(permissionArray[i]);
        }
    } //-- void setPermission(PermissionComplexType[]) 

    /**
     * Method unmarshalPermissionsComplexType
     * 
     * 
     * 
     * @param reader
     * @return PermissionsComplexType
     */
    public static PermissionsComplexType unmarshalPermissionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Unmarshaller is asked for this class; failures come back as the
        // declared exceptions.
        return (PermissionsComplexType) Unmarshaller.unmarshal(PermissionsComplexType.class, reader);
    } //-- PermissionsComplexType unmarshalPermissionsComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // Each call gets a new Validator, so there is no state between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
