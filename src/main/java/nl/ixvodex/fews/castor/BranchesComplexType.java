package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Data type that contains a branch definition file.
 * It is the root element of the definition file.
 * This definition file contains branch objects.
 */
public class BranchesComplexType implements Serializable
{
    /**
     * The version defaults to "1.1", and the constructor sets it again. A new instance therefore
     * reports 1.1 until setVersion is called.
     */
    private java.lang.String _version = "1.1";
    private java.lang.String _geoDatum;
    /**
     * Assigned once in the constructor and never replaced, so it is never null after construction.
     */
    private java.util.ArrayList _branchList;


      //----------------/
     //- Constructors -/
    //----------------/

    /**
     * Default constructor
     */
    public BranchesComplexType()
    {
        super();
        setVersion("1.1");
        this._branchList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.BranchesComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    public void addBranch(nl.ixvodex.fews.castor.BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Duplicate branches and null are accepted without any check.
        _branchList.add(vBranch);
    } //-- void addBranch(nl.ixvodex.fews.castor.BranchComplexType)

    public void addBranch(int index, nl.ixvodex.fews.castor.BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList throws IndexOutOfBoundsException for an index below 0 or above the size. Later
        // branches shift up by one.
        _branchList.add(index, vBranch);
    } //-- void addBranch(int, nl.ixvodex.fews.castor.BranchComplexType)

    public void clearBranch()
    {
        _branchList.clear();
    } //-- void clearBranch()

    public java.util.Enumeration enumerateBranch()
    {
        // Wraps a live iterator. Modifying the list while enumerating makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_branchList.iterator());
    } //-- java.util.Enumeration enumerateBranch()

    public nl.ixvodex.fews.castor.BranchComplexType getBranch(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _branchList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.BranchComplexType) _branchList.get(index);
    } //-- nl.ixvodex.fews.castor.BranchComplexType getBranch(int)

    public nl.ixvodex.fews.castor.BranchComplexType[] getBranch()
    {
        // Returns a new array on every call. The branch objects are shared with the list.
        int size = _branchList.size();
        nl.ixvodex.fews.castor.BranchComplexType[] mArray = new nl.ixvodex.fews.castor.BranchComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BranchComplexType) _branchList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BranchComplexType[] getBranch()

    public int getBranchCount()
    {
        return _branchList.size();
    } //-- int getBranchCount()

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: Geographic reference system
     * (RD, GRS84, etc.).
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum()
    {
        return this._geoDatum;
    } //-- java.lang.String getGeoDatum()

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: Version identifier for this
     * branches definition file.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    } //-- java.lang.String getVersion()

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    public boolean removeBranch(nl.ixvodex.fews.castor.BranchComplexType vBranch)
    {
        // Matches using equals and removes only the first match. Returns false when the branch is
        // absent.
        boolean removed = _branchList.remove(vBranch);
        return removed;
    } //-- boolean removeBranch(nl.ixvodex.fews.castor.BranchComplexType)

    public void setBranch(int index, nl.ixvodex.fews.castor.BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _branchList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _branchList.set(index, vBranch);
    } //-- void setBranch(int, nl.ixvodex.fews.castor.BranchComplexType)

    /**
     * Replaces the whole list. A null array throws NullPointerException after the clear, which
     * leaves the list empty.
     */
    public void setBranch(nl.ixvodex.fews.castor.BranchComplexType[] branchArray)
    {
        //-- copy array
        _branchList.clear();

        for (int i = 0; i < branchArray.length; i++) {
            _branchList.add(branchArray[i]);
        }
    } //-- void setBranch(nl.ixvodex.fews.castor.BranchComplexType[])

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: Geographic reference system (RD,
     * GRS84, etc.).
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(java.lang.String geoDatum)
    {
        this._geoDatum = geoDatum;
    } //-- void setGeoDatum(java.lang.String)

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: Version identifier for this
     * branches definition file.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        // Accepts any string, including null. No value is checked against the default.
        this._version = version;
    } //-- void setVersion(java.lang.String)

    /**
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BranchesComplexType
     */
    public static nl.ixvodex.fews.castor.BranchesComplexType unmarshalBranchesComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds for any successful call because the requested class is this class.
        return (nl.ixvodex.fews.castor.BranchesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BranchesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BranchesComplexType unmarshalBranchesComplexType(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
