package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a list of branches together with a format version and a datum name. Branches keep their
 * insertion order.
 */
public class BranchesComplexType implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private nl.ixvodex.fews.castor.pi.types.VersionString _version;

    private String _geoDatum;

    private ArrayList _branchList;

      //----------------/
      //- Constructors -/
      //----------------/

    public BranchesComplexType() {
        super();
        // Every new instance starts with version "1.2" and datum "LOCAL". These presets stay
        // unless a setter replaces them.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
        setGeoDatum("LOCAL");
        // The branch list is created once and never reassigned, so it is never null.
        _branchList = new ArrayList();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vBranch
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBranch(BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        _branchList.add(vBranch);
    }

    /**
     * 
     * 
     * @param index
     * @param vBranch
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBranch(int index, BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current count. For 2 branches, index 2 appends and index
        // 3 throws IndexOutOfBoundsException.
        _branchList.add(index, vBranch);
    }

    /**
     * Method clearBranch.
     */
    public void clearBranch()
    {
        _branchList.clear();
    }

    /**
     * Method enumerateBranch.Returns an enumeration of all the
     * BranchComplexType elements
     * 
     * @return an Enumeration.
     */
    public Enumeration enumerateBranch()
    {
        // The enumeration is live. Adding or removing branches while it is in use makes the
        // iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_branchList.iterator());
    }

    /**
     * Method getBranch.Returns the value of the BranchComplexType at
     * the given index.
     * 
     * @param index
     * @return the value of the BranchComplexType at the given index.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public BranchComplexType getBranch(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _branchList.size())) {
            // Negative indexes are rejected before the list is read.
            throw new IndexOutOfBoundsException();
        }
        
        return (BranchComplexType) _branchList.get(index);
    }

    /**
     * Method getBranch.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public BranchComplexType[] getBranch()
    {
        // Builds a fresh array on each call. No branches yields a zero-length array, never null.
        int size = _branchList.size();
        BranchComplexType[] mArray = new BranchComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (BranchComplexType) _branchList.get(index);
        }
        return mArray;
    }

    /**
     * Method getBranchCount.
     * 
     * @return the size of this collection
     */
    public int getBranchCount()
    {
        return _branchList.size();
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public String getGeoDatum()
    {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion()
    {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeBranch.
     * 
     * @param vBranch
     * @return true if the object was removed from the collection.
     */
    public boolean removeBranch(BranchComplexType vBranch)
    {
        // Removes only the first branch equal to vBranch, and reports whether one was found.
        boolean removed = _branchList.remove(vBranch);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vBranch
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBranch(int index, BranchComplexType vBranch)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _branchList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _branchList.set(index, vBranch);
    }

    /**
     * Replaces all branches in array order. A null array throws NullPointerException after the
     * list has already been cleared.
     */
    public void setBranch(BranchComplexType[] vBranchArray)
    {
        //-- copy array
        _branchList.clear();
        
        for (int i = 0; i < vBranchArray.length; i++) {
                _branchList.add(vBranchArray[i]);
        }
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(String geoDatum)
    {
        // The value is stored as given, with no check. Null also replaces the "LOCAL" preset.
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString version)
    {
        // Null is stored as given and replaces the "1.2" preset.
        this._version = version;
    }

    /**
     * Method unmarshalBranchesComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.BranchesComplexType
     */
    public static nl.ixvodex.fews.castor.pi.BranchesComplexType unmarshalBranchesComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.pi.BranchesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BranchesComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
