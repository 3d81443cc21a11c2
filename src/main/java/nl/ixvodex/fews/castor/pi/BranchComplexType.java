package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Describes one branch: id, name, optional start and end chainage, up and down node ids, an
 * ordered list of NodePointComplexType points, and a comment.
 */
public class BranchComplexType implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private String _branchId;

    private String _branchName;

    /**
     * The chainages are primitives with has-flags. Unset, they read 0.0, so use hasStartChainage
     * and hasEndChainage to tell an unset value from a real 0.0.
     */
    private double _startChainage;

    /**
     * keeps track of state for field: _startChainage
     */
    private boolean _has_startChainage;

    private double _endChainage;

    /**
     * keeps track of state for field: _endChainage
     */
    private boolean _has_endChainage;

    /**
     * The string fields stay null until set. Setting null makes them read as unset again.
     */
    private String _upNode;

    private String _downNode;

    private ArrayList _ptList;

    private String _comment;

      //----------------/
      //- Constructors -/
      //----------------/

    public BranchComplexType() {
        super();
        // The point list is created once and never reassigned, so it is never null.
        _ptList = new ArrayList();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPt(NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        _ptList.add(vPt);
    }

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPt(int index, NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current count. For 3 points, index 3 appends and index 4
        // throws IndexOutOfBoundsException.
        _ptList.add(index, vPt);
    }

    /**
     * Method clearPt.
     */
    public void clearPt()
    {
        _ptList.clear();
    }

    /**
     * Method enumeratePt.Returns an enumeration of all the NodePointComplexType
     * elements
     * 
     * @return an Enumeration.
     */
    public Enumeration enumeratePt()
    {
        // The enumeration is live. Changing the point list while it is in use makes the iterator
        // throw ConcurrentModificationException.
        return new IteratorEnumeration(_ptList.iterator());
    }

    /**
     * Returns the value of field 'branchId'.
     * 
     * @return the value of field 'BranchId'.
     */
    public String getBranchId()
    {
        return this._branchId;
    }

    /**
     * Returns the value of field 'branchName'.
     * 
     * @return the value of field 'BranchName'.
     */
    public String getBranchName()
    {
        return this._branchName;
    }

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public String getComment()
    {
        return this._comment;
    }

    /**
     * Returns the value of field 'downNode'.
     * 
     * @return the value of field 'DownNode'.
     */
    public String getDownNode()
    {
        return this._downNode;
    }

    /**
     * Returns the value of field 'endChainage'.
     * 
     * @return the value of field 'EndChainage'.
     */
    public double getEndChainage()
    {
        return this._endChainage;
    }

    /**
     * Method getPt.Returns the value of the NodePointComplexType at
     * the given index.
     * 
     * @param index
     * @return the value of the NodePointComplexType at the given
     * index.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public NodePointComplexType getPt(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ptList.size())) {
            // Negative indexes are rejected before the list is read.
            throw new IndexOutOfBoundsException();
        }
        
        return (NodePointComplexType) _ptList.get(index);
    }

    /**
     * Method getPt.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public NodePointComplexType[] getPt()
    {
        // Builds a fresh array on each call. Zero points yield a zero-length array. The point
        // objects are shared, not copied.
        int size = _ptList.size();
        NodePointComplexType[] mArray = new NodePointComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (NodePointComplexType) _ptList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPtCount.
     * 
     * @return the size of this collection
     */
    public int getPtCount()
    {
        return _ptList.size();
    }

    /**
     * Returns the value of field 'startChainage'.
     * 
     * @return the value of field 'StartChainage'.
     */
    public double getStartChainage()
    {
        return this._startChainage;
    }

    /**
     * Returns the value of field 'upNode'.
     * 
     * @return the value of field 'UpNode'.
     */
    public String getUpNode()
    {
        return this._upNode;
    }

    /**
     * Method hasEndChainage.
     * 
     * @return true if EndChainage has been set
     */
    public boolean hasEndChainage()
    {
        return this._has_endChainage;
    }

    /**
     * Method hasStartChainage.
     * 
     * @return true if StartChainage has been set
     */
    public boolean hasStartChainage()
    {
        return this._has_startChainage;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // ValidationException is swallowed here; call validate to see why an object is invalid.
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
     * Method removePt.
     * 
     * @param vPt
     * @return true if the object was removed from the collection.
     */
    public boolean removePt(NodePointComplexType vPt)
    {
        // Removes the first point equal to vPt by equals, and reports whether one was found.
        boolean removed = _ptList.remove(vPt);
        return removed;
    }

    /**
     * Sets the value of field 'branchId'.
     * 
     * @param branchId the value of field 'branchId'.
     */
    public void setBranchId(String branchId)
    {
        this._branchId = branchId;
    }

    /**
     * Sets the value of field 'branchName'.
     * 
     * @param branchName the value of field 'branchName'.
     */
    public void setBranchName(String branchName)
    {
        this._branchName = branchName;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(String comment)
    {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'downNode'.
     * 
     * @param downNode the value of field 'downNode'.
     */
    public void setDownNode(String downNode)
    {
        this._downNode = downNode;
    }

    /**
     * Sets the value of field 'endChainage'.
     * 
     * @param endChainage the value of field 'endChainage'.
     */
    public void setEndChainage(double endChainage)
    {
        this._endChainage = endChainage;
        // There is no delete method for either chainage, so once set the has-flag stays true for
        // the life of the object.
        this._has_endChainage = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPt(int index, NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ptList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _ptList.set(index, vPt);
    }

    /**
     * Clears the list, then refills it in array order. A null array throws NullPointerException
     * after the list has already been cleared.
     */
    public void setPt(NodePointComplexType[] vPtArray)
    {
        //-- copy array
        _ptList.clear();
        
        for (int i = 0; i < vPtArray.length; i++) {
                _ptList.add(vPtArray[i]);
        }
    }

    /**
     * Sets the value of field 'startChainage'.
     * 
     * @param startChainage the value of field 'startChainage'.
     */
    public void setStartChainage(double startChainage)
    {
        this._startChainage = startChainage;
        this._has_startChainage = true;
    }

    /**
     * Sets the value of field 'upNode'.
     * 
     * @param upNode the value of field 'upNode'.
     */
    public void setUpNode(String upNode)
    {
        this._upNode = upNode;
    }

    /**
     * Method unmarshalBranchComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.BranchComplexType
     */
    public static nl.ixvodex.fews.castor.pi.BranchComplexType unmarshalBranchComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.pi.BranchComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BranchComplexType.class, reader);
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
