package nl.ixvodex.fews.castor;

/**
 * Class VerticallyMoveTimeSeriesComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class VerticallyMoveTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _incrementYValueList.
     */
    private java.util.ArrayList _incrementYValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public VerticallyMoveTimeSeriesComplexType() {
        super();
        this._incrementYValueList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.IncrementYValueComplexType getIncrementYValue(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._incrementYValueList.size()) {
            throw new IndexOutOfBoundsException("getIncrementYValue: Index value '" + index + "' not in range [0.." + (this._incrementYValueList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.IncrementYValueComplexType) _incrementYValueList.get(index);
    }

    public int getIncrementYValueCount() {
        return this._incrementYValueList.size();
    }

}
