package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * One branch: its ids, the up and down node names, an ordered point list and optional start and
 * end chainage.
 */
public class BranchComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _branchId;

    private java.lang.String _branchName;

    /**
     * An unset chainage reads as 0.0, which is also a real value. For example, a new instance
     * returns 0.0 from getStartChainage while hasStartChainage is false.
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

    private java.lang.String _upNode;

    private java.lang.String _downNode;

    private java.util.ArrayList _ptList;

    private java.lang.String _comment;


      //----------------/
     //- Constructors -/
    //----------------/

    public BranchComplexType() {
        super();
        // Only the point list is created here; every string field stays null until it is set.
        _ptList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.pi.BranchComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPt
     */
    public void addPt(
            final nl.ixvodex.fews.castor.pi.NodePointComplexType vPt)
    throws java.lang.IndexOutOfBoundsException {
        // Points keep insertion order; null and repeated points are accepted.
        _ptList.add(vPt);
    } //-- void addPt(nl.ixvodex.fews.castor.pi.NodePointComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPt(
            final int index,
            final nl.ixvodex.fews.castor.pi.NodePointComplexType vPt)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends; a larger or negative index makes ArrayList
        // throw.
        _ptList.add(index, vPt);
    } //-- void addPt(int, nl.ixvodex.fews.castor.pi.NodePointComplexType) 

    /**
     * Method clearPt
     */
    public void clearPt() {
        _ptList.clear();
    } //-- void clearPt() 

    /**
     * Method enumeratePt
     */
    public java.util.Enumeration enumeratePt() {
        // Walks the live point list, so changing the list during enumeration makes the underlying
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_ptList.iterator());
    } //-- java.util.Enumeration enumeratePt() 

    /**
     * Returns the value of field 'branchId'.
     * 
     * @return the value of field 'branchId'.
     */
    public java.lang.String getBranchId(
    ) {
        return this._branchId;
    } //-- java.lang.String getBranchId() 

    /**
     * Returns the value of field 'branchName'.
     * 
     * @return the value of field 'branchName'.
     */
    public java.lang.String getBranchName(
    ) {
        return this._branchName;
    } //-- java.lang.String getBranchName() 

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    } //-- java.lang.String getComment() 

    /**
     * Returns the value of field 'downNode'.
     * 
     * @return the value of field 'downNode'.
     */
    public java.lang.String getDownNode(
    ) {
        return this._downNode;
    } //-- java.lang.String getDownNode() 

    /**
     * Returns the value of field 'endChainage'.
     * 
     * @return the value of field 'endChainage'.
     */
    public double getEndChainage(
    ) {
        return this._endChainage;
    } //-- double getEndChainage() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.pi.NodePointComplexType getPt(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _ptList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.pi.NodePointComplexType) _ptList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.NodePointComplexType getPt(int) 

    /**
     * Method getPt
     */
    public nl.ixvodex.fews.castor.pi.NodePointComplexType[] getPt(
    ) {
        int size = _ptList.size();
        // Builds a new array on each call; its elements are the same point objects the list holds.
        nl.ixvodex.fews.castor.pi.NodePointComplexType[] mArray = new nl.ixvodex.fews.castor.pi.NodePointComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.NodePointComplexType) _ptList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.NodePointComplexType[] getPt() 

    /**
     * Method getPtCount
     */
    public int getPtCount(
    ) {
        return _ptList.size();
    } //-- int getPtCount() 

    /**
     * Returns the value of field 'startChainage'.
     * 
     * @return the value of field 'startChainage'.
     */
    public double getStartChainage(
    ) {
        return this._startChainage;
    } //-- double getStartChainage() 

    /**
     * Returns the value of field 'upNode'.
     * 
     * @return the value of field 'upNode'.
     */
    public java.lang.String getUpNode(
    ) {
        return this._upNode;
    } //-- java.lang.String getUpNode() 

    /**
     * Method hasEndChainage
     */
    public boolean hasEndChainage(
    ) {
        return this._has_endChainage;
    } //-- boolean hasEndChainage() 

    /**
     * Method hasStartChainage
     */
    public boolean hasStartChainage(
    ) {
        return this._has_startChainage;
    } //-- boolean hasStartChainage() 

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
     * Method removePt
     * 
     * @param vPt
     */
    public boolean removePt(
            final nl.ixvodex.fews.castor.pi.NodePointComplexType vPt) {
        // Matches with equals and removes only the first match; returns false when the point is
        // absent.
        boolean removed = _ptList.remove(vPt);
        return removed;
    } //-- boolean removePt(nl.ixvodex.fews.castor.pi.NodePointComplexType) 

    /**
     * Sets the value of field 'branchId'.
     * 
     * @param branchId the value of field 'branchId'.
     */
    public void setBranchId(
            final java.lang.String branchId) {
        this._branchId = branchId;
    } //-- void setBranchId(java.lang.String) 

    /**
     * Sets the value of field 'branchName'.
     * 
     * @param branchName the value of field 'branchName'.
     */
    public void setBranchName(
            final java.lang.String branchName) {
        this._branchName = branchName;
    } //-- void setBranchName(java.lang.String) 

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
    } //-- void setComment(java.lang.String) 

    /**
     * Sets the value of field 'downNode'.
     * 
     * @param downNode the value of field 'downNode'.
     */
    public void setDownNode(
            final java.lang.String downNode) {
        this._downNode = downNode;
    } //-- void setDownNode(java.lang.String) 

    /**
     * Sets the value of field 'endChainage'.
     * 
     * @param endChainage the value of field 'endChainage'.
     */
    public void setEndChainage(
            final double endChainage) {
        this._endChainage = endChainage;
        // The flag is set for any value, 0.0 included, so a zero end chainage counts as present.
        this._has_endChainage = true;
    } //-- void setEndChainage(double) 

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPt(
            final int index,
            final nl.ixvodex.fews.castor.pi.NodePointComplexType vPt)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _ptList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _ptList.set(index, vPt);
    } //-- void setPt(int, nl.ixvodex.fews.castor.pi.NodePointComplexType) 

    /**
     * 
     * 
     * @param ptArray
     */
    public void setPt(
            final nl.ixvodex.fews.castor.pi.NodePointComplexType[] ptArray) {
        //-- copy array
        _ptList.clear();
        
        // The list is emptied before this loop, so a null array throws NullPointerException with
        // the old points already gone.
        for (int i = 0; i < ptArray.length; i++) {
                _ptList.add(ptArray[i]);
        }
    } //-- void setPt(nl.ixvodex.fews.castor.pi.NodePointComplexType[]) 

    /**
     * Sets the value of field 'startChainage'.
     * 
     * @param startChainage the value of field 'startChainage'.
     */
    public void setStartChainage(
            final double startChainage) {
        this._startChainage = startChainage;
        // The flag is set for any value, 0.0 included, so a zero start chainage counts as present.
        this._has_startChainage = true;
    } //-- void setStartChainage(double) 

    /**
     * Sets the value of field 'upNode'.
     * 
     * @param upNode the value of field 'upNode'.
     */
    public void setUpNode(
            final java.lang.String upNode) {
        this._upNode = upNode;
    } //-- void setUpNode(java.lang.String) 

    /**
     * Method unmarshalBranchComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.BranchComplexType unmarshalBranchComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.BranchComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BranchComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.BranchComplexType unmarshalBranchComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call.
        validator.validate(this);
    } //-- void validate() 

}
