package nl.ixvodex.fews.castor;

/**
 * Class ReferencePointsComplexType.
 */
public class ReferencePointsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ReferencePointComplexType> _pointList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReferencePointsComplexType() {
        super();
        this._pointList = new java.util.ArrayList<nl.ixvodex.fews.castor.ReferencePointComplexType>();
    } //-- nl.ixvodex.fews.castor.ReferencePointsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPoint.
     * 
     * @param vPoint
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPoint(
            final nl.ixvodex.fews.castor.ReferencePointComplexType vPoint)
    throws java.lang.IndexOutOfBoundsException {
        this._pointList.add(vPoint);
    }

    /**
     * Method getPoint.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ReferencePointComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ReferencePointComplexType getPoint(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._pointList.size()) {
            throw new IndexOutOfBoundsException("getPoint: Index value '" + index + "' not in range [0.." + (this._pointList.size() - 1) + "]");
        }

        return this._pointList.get(index);
    }

    /**
     * Method getPoint.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ReferencePointComplexType[] getPoint(
    ) {
        nl.ixvodex.fews.castor.ReferencePointComplexType[] array = new nl.ixvodex.fews.castor.ReferencePointComplexType[0];
        return this._pointList.toArray(array);
    }

    /**
     * Method getPointCount.
     * 
     * @return the size of this collection
     */
    public int getPointCount(
    ) {
        return this._pointList.size();
    }

}
