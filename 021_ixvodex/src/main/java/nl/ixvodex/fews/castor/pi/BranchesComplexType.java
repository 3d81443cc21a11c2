package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Holds a collection of branches with a version and a geo datum. A new instance starts with
 * defaults for both.
 */
public class BranchesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.pi.types.VersionString _version;

    private java.lang.String _geoDatum;

    private java.util.ArrayList _branchList;


      //----------------/
     //- Constructors -/
    //----------------/

    public BranchesComplexType() {
        super();
        // Defaults go through the public setters, so a fresh instance reports version 1.2 and
        // geoDatum LOCAL until they are replaced.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf( "1.2" ));
        setGeoDatum("LOCAL");
        // The branch list starts empty and is never null, so getBranchCount returns 0 on a fresh
        // instance.
        _branchList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.pi.BranchesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vBranch
     */
    public void addBranch(
            final nl.ixvodex.fews.castor.pi.BranchComplexType vBranch)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without any check; null and repeated branches are kept in order.
        _branchList.add(vBranch);
    } //-- void addBranch(nl.ixvodex.fews.castor.pi.BranchComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vBranch
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBranch(
            final int index,
            final nl.ixvodex.fews.castor.pi.BranchComplexType vBranch)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends; a larger or negative index makes ArrayList
        // throw.
        _branchList.add(index, vBranch);
    } //-- void addBranch(int, nl.ixvodex.fews.castor.pi.BranchComplexType) 

    /**
     * Method clearBranch
     */
    public void clearBranch() {
        _branchList.clear();
    } //-- void clearBranch() 

    /**
     * Method enumerateBranch
     */
    public java.util.Enumeration enumerateBranch() {
        // Walks the live list, so adding or removing branches during enumeration makes the
        // underlying iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_branchList.iterator());
    } //-- java.util.Enumeration enumerateBranch() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.pi.BranchComplexType getBranch(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _branchList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.pi.BranchComplexType) _branchList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.BranchComplexType getBranch(int) 

    /**
     * Method getBranch
     */
    public nl.ixvodex.fews.castor.pi.BranchComplexType[] getBranch(
    ) {
        int size = _branchList.size();
        // Builds a new array on each call; changing the array leaves the list alone, but its
        // branches are the shared objects.
        nl.ixvodex.fews.castor.pi.BranchComplexType[] mArray = new nl.ixvodex.fews.castor.pi.BranchComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.BranchComplexType) _branchList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.BranchComplexType[] getBranch() 

    /**
     * Method getBranchCount
     */
    public int getBranchCount(
    ) {
        return _branchList.size();
    } //-- int getBranchCount() 

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'geoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    } //-- java.lang.String getGeoDatum() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'version'.
     */
    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion(
    ) {
        return this._version;
    } //-- nl.ixvodex.fews.castor.pi.types.VersionString getVersion() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeBranch
     * 
     * @param vBranch
     */
    public boolean removeBranch(
            final nl.ixvodex.fews.castor.pi.BranchComplexType vBranch) {
        // Matches with equals and removes only the first match; returns false when the branch is
        // absent.
        boolean removed = _branchList.remove(vBranch);
        return removed;
    } //-- boolean removeBranch(nl.ixvodex.fews.castor.pi.BranchComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vBranch
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBranch(
            final int index,
            final nl.ixvodex.fews.castor.pi.BranchComplexType vBranch)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _branchList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _branchList.set(index, vBranch);
    } //-- void setBranch(int, nl.ixvodex.fews.castor.pi.BranchComplexType) 

    /**
     * 
     * 
     * @param branchArray
     */
    public void setBranch(
            final nl.ixvodex.fews.castor.pi.BranchComplexType[] branchArray) {
        //-- copy array
        _branchList.clear();
        
        // The list is emptied before this loop, so a null array throws NullPointerException after
        // the old branches are gone.
        for (int i = 0; i < branchArray.length; i++) {
                _branchList.add(branchArray[i]);
        }
    } //-- void setBranch(nl.ixvodex.fews.castor.pi.BranchComplexType[]) 

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        // Replaces the LOCAL default with any string, null included, since nothing here checks the
        // value.
        this._geoDatum = geoDatum;
    } //-- void setGeoDatum(java.lang.String) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final nl.ixvodex.fews.castor.pi.types.VersionString version) {
        // Replaces the default version with any value, null included.
        this._version = version;
    } //-- void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString) 

    /**
     * Method unmarshalBranchesComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.BranchesComplexType unmarshalBranchesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader, so the defaults set in the constructor hold only
        // where the document does not replace them.
        return (nl.ixvodex.fews.castor.pi.BranchesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BranchesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.BranchesComplexType unmarshalBranchesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
