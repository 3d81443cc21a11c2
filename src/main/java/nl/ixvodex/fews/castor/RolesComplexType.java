package nl.ixvodex.fews.castor;

/**
 * Class RolesComplexType.
 */
public class RolesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.RoleComplexType> _roleList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RolesComplexType() {
        super();
        this._roleList = new java.util.ArrayList<nl.ixvodex.fews.castor.RoleComplexType>();
    } //-- nl.ixvodex.fews.castor.RolesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRole.
     * 
     * @param vRole
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRole(
            final nl.ixvodex.fews.castor.RoleComplexType vRole)
    throws java.lang.IndexOutOfBoundsException {
        this._roleList.add(vRole);
    }

    /**
     * Method enumerateRole.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.RoleComplexType> enumerateRole(
    ) {
        return java.util.Collections.enumeration(this._roleList);
    }

    /**
     * Method getRole.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.RoleComplexType at the given index
     */
    public nl.ixvodex.fews.castor.RoleComplexType getRole(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._roleList.size()) {
            throw new IndexOutOfBoundsException("getRole: Index value '" + index + "' not in range [0.." + (this._roleList.size() - 1) + "]");
        }

        return this._roleList.get(index);
    }

    /**
     * Method getRole.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RoleComplexType[] getRole(
    ) {
        nl.ixvodex.fews.castor.RoleComplexType[] array = new nl.ixvodex.fews.castor.RoleComplexType[0];
        return this._roleList.toArray(array);
    }

    /**
     * Method getRoleCount.
     * 
     * @return the size of this collection
     */
    public int getRoleCount(
    ) {
        return this._roleList.size();
    }

}
