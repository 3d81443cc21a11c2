package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Definition of a branch
 */
public class BranchComplexType implements Serializable
{
    private java.lang.String _id;
    private java.lang.String _branchName;
    /**
     * The chainages are primitives paired with _has_ flags. An unset chainage reads as 0.0, so
     * check hasStartChainage or hasEndChainage first.
     */
    private double _startChainage;
    private boolean _has_startChainage;
    private double _endChainage;
    private boolean _has_endChainage;
    private java.lang.String _upNode;
    private java.lang.String _downNode;
    private java.lang.String _zone;
    /**
     * The list is created eagerly and no method replaces it, so it is never null. It is a raw
     * list, and the casts in the getters rely on only NodePointComplexType values being added.
     */
    private java.util.ArrayList _ptList = new java.util.ArrayList<>();
    private java.lang.String _comment;


      //----------------/
     //- Constructors -/
    //----------------/

    /**
     * Default constructor
     */
    public BranchComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BranchComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    public void addPt(nl.ixvodex.fews.castor.NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Duplicates and null are accepted without any check.
        _ptList.add(vPt);
    } //-- void addPt(nl.ixvodex.fews.castor.NodePointComplexType)

    /**
     * ArrayList throws IndexOutOfBoundsException for an index below 0 or above the size. Points at
     * and after the index shift up by one.
     */
    public void addPt(int index, nl.ixvodex.fews.castor.NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        _ptList.add(index, vPt);
    } //-- void addPt(int, nl.ixvodex.fews.castor.NodePointComplexType)

    public void clearPt()
    {
        _ptList.clear();
    } //-- void clearPt()

    public java.util.Enumeration enumeratePt()
    {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_ptList.iterator());
    } //-- java.util.Enumeration enumeratePt()

    /**
     * Returns the value of field 'branchName'. The field
     * 'branchName' has the following description: Name of the
     * branch. Branches have unique names within a model. The
     * branch name is constructed from the parent node name and the
     * child node name, separated by a colon. For instance branch
     * A:B is from node A to node B. To indicate that this branch
     * has branches in parallel append digits to them. For
     * instance, roads 1:2:2 and 1:2:3 are branches 2 and 3 from
     * road 1:2. Note that branch 1 doesn't have the digit appended
     * (so it is 1:2).
     * 
     * @return the value of field 'BranchName'.
     */
    public java.lang.String getBranchName()
    {
        return this._branchName;
    } //-- java.lang.String getBranchName()

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment()
    {
        return this._comment;
    } //-- java.lang.String getComment()

    /**
     * Returns the value of field 'downNode'. The field 'downNode'
     * has the following description: Name of node at downstream
     * end of branch.
     * 
     * @return the value of field 'DownNode'.
     */
    public java.lang.String getDownNode()
    {
        return this._downNode;
    } //-- java.lang.String getDownNode()

    /**
     * Returns the value of field 'endChainage'. The field
     * 'endChainage' has the following description: Distance to the
     * upstream end of the branch. Equal to startChainage + length
     * of branch.
     * 
     * @return the value of field 'EndChainage'.
     */
    public double getEndChainage()
    {
        // Nothing here keeps endChainage equal to startChainage plus the branch length. Both
        // values are stored exactly as given.
        return this._endChainage;
    } //-- double getEndChainage()

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: A unique identification of the branch
     * in the complete model.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId()

    public nl.ixvodex.fews.castor.NodePointComplexType getPt(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _ptList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.NodePointComplexType) _ptList.get(index);
    } //-- nl.ixvodex.fews.castor.NodePointComplexType getPt(int)

    public nl.ixvodex.fews.castor.NodePointComplexType[] getPt()
    {
        // Copies into a new array on every call, so changing the returned array leaves the list
        // untouched. The point objects themselves are shared, not copied.
        int size = _ptList.size();
        nl.ixvodex.fews.castor.NodePointComplexType[] mArray = new nl.ixvodex.fews.castor.NodePointComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NodePointComplexType) _ptList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NodePointComplexType[] getPt()

    public int getPtCount()
    {
        return _ptList.size();
    } //-- int getPtCount()

    /**
     * Returns the value of field 'startChainage'. The field
     * 'startChainage' has the following description: Distance to
     * the downstream end of the branch.
     * 
     * @return the value of field 'StartChainage'.
     */
    public double getStartChainage()
    {
        return this._startChainage;
    } //-- double getStartChainage()

    /**
     * Returns the value of field 'upNode'. The field 'upNode' has
     * the following description: Name of node at upstream end of
     * branch.
     * 
     * @return the value of field 'UpNode'.
     */
    public java.lang.String getUpNode()
    {
        return this._upNode;
    } //-- java.lang.String getUpNode()

    /**
     * Returns the value of field 'zone'.
     * 
     * @return the value of field 'Zone'.
     */
    public java.lang.String getZone()
    {
        return this._zone;
    } //-- java.lang.String getZone()

    public boolean hasEndChainage()
    {
        return this._has_endChainage;
    } //-- boolean hasEndChainage()

    public boolean hasStartChainage()
    {
        return this._has_startChainage;
    } //-- boolean hasStartChainage()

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

    public boolean removePt(nl.ixvodex.fews.castor.NodePointComplexType vPt)
    {
        // Matches using equals and removes only the first match. Returns false when the point is
        // absent.
        boolean removed = _ptList.remove(vPt);
        return removed;
    } //-- boolean removePt(nl.ixvodex.fews.castor.NodePointComplexType)

    /**
     * Sets the value of field 'branchName'. The field 'branchName'
     * has the following description: Name of the branch. Branches
     * have unique names within a model. The branch name is
     * constructed from the parent node name and the child node
     * name, separated by a colon. For instance branch A:B is from
     * node A to node B. To indicate that this branch has branches
     * in parallel append digits to them. For instance, roads 1:2:2
     * and 1:2:3 are branches 2 and 3 from road 1:2. Note that
     * branch 1 doesn't have the digit appended (so it is 1:2).
     * 
     * @param branchName the value of field 'branchName'.
     */
    public void setBranchName(java.lang.String branchName)
    {
        this._branchName = branchName;
    } //-- void setBranchName(java.lang.String)

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(java.lang.String comment)
    {
        this._comment = comment;
    } //-- void setComment(java.lang.String)

    /**
     * Sets the value of field 'downNode'. The field 'downNode' has
     * the following description: Name of node at downstream end of
     * branch.
     * 
     * @param downNode the value of field 'downNode'.
     */
    public void setDownNode(java.lang.String downNode)
    {
        this._downNode = downNode;
    } //-- void setDownNode(java.lang.String)

    /**
     * Sets the value of field 'endChainage'. The field
     * 'endChainage' has the following description: Distance to the
     * upstream end of the branch. Equal to startChainage + length
     * of branch.
     * 
     * @param endChainage the value of field 'endChainage'.
     */
    public void setEndChainage(double endChainage)
    {
        this._endChainage = endChainage;
        // Marks the field present even when 0.0 is passed.
        this._has_endChainage = true;
    } //-- void setEndChainage(double)

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: A unique identification of the branch
     * in the complete model.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String)

    public void setPt(int index, nl.ixvodex.fews.castor.NodePointComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _ptList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size does not change.
        _ptList.set(index, vPt);
    } //-- void setPt(int, nl.ixvodex.fews.castor.NodePointComplexType)

    /**
     * Replaces the whole list, copying element references in order. A null array throws
     * NullPointerException after the list has already been cleared, which leaves it empty.
     */
    public void setPt(nl.ixvodex.fews.castor.NodePointComplexType[] ptArray)
    {
        //-- copy array
        _ptList.clear();

        for (int i = 0; i < ptArray.length; i++) {
            _ptList.add(ptArray[i]);
        }
    } //-- void setPt(nl.ixvodex.fews.castor.NodePointComplexType[])

    /**
     * Sets the value of field 'startChainage'. The field
     * 'startChainage' has the following description: Distance to
     * the downstream end of the branch.
     * 
     * @param startChainage the value of field 'startChainage'.
     */
    public void setStartChainage(double startChainage)
    {
        this._startChainage = startChainage;
        // Marks the field present even when 0.0 is passed.
        this._has_startChainage = true;
    } //-- void setStartChainage(double)

    /**
     * Sets the value of field 'upNode'. The field 'upNode' has the
     * following description: Name of node at upstream end of
     * branch.
     * 
     * @param upNode the value of field 'upNode'.
     */
    public void setUpNode(java.lang.String upNode)
    {
        this._upNode = upNode;
    } //-- void setUpNode(java.lang.String)

    /**
     * Sets the value of field 'zone'.
     * 
     * @param zone the value of field 'zone'.
     */
    public void setZone(java.lang.String zone)
    {
        this._zone = zone;
    } //-- void setZone(java.lang.String)

    /**
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.BranchComplexType
     */
    public static nl.ixvodex.fews.castor.BranchComplexType unmarshalBranchComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.BranchComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BranchComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BranchComplexType unmarshalBranchComplexType(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
