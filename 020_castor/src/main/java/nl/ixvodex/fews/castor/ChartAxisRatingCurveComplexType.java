package nl.ixvodex.fews.castor;

/**
 * Class ChartAxisRatingCurveComplexType.
 */
public class ChartAxisRatingCurveComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _ratingCurveIdList;

    private int _reverse;

    /**
     * keeps track of state for field: _reverse
     */
    private boolean _hasReverse;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartAxisRatingCurveComplexType() {
        super();
        this._ratingCurveIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getRatingCurveId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public int[] getRatingCurveId(
    ) {
        int size = this._ratingCurveIdList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Integer) this._ratingCurveIdList.get(index)).intValue();
        }
        return array;
    }

    /**
     * Returns the value of field 'reverse'.
     * 
     * @return the value of field 'Reverse'.
     */
    public int getReverse(
    ) {
        return this._reverse;
    }

    /**
     * Method hasReverse.
     * 
     * @return true if at least one Reverse has been added
     */
    public boolean hasReverse(
    ) {
        return this._hasReverse;
    }

}
