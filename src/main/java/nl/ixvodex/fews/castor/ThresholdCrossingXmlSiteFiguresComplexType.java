package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlSiteFiguresComplexType.
 */
public class ThresholdCrossingXmlSiteFiguresComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType> _siteFigureList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingXmlSiteFiguresComplexType() {
        super();
        this._siteFigureList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSiteFigure.
     * 
     * @param vSiteFigure
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSiteFigure(
            final nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType vSiteFigure)
    throws java.lang.IndexOutOfBoundsException {
        this._siteFigureList.add(vSiteFigure);
    }

    /**
     * Method getSiteFigure.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType getSiteFigure(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._siteFigureList.size()) {
            throw new IndexOutOfBoundsException("getSiteFigure: Index value '" + index + "' not in range [0.." + (this._siteFigureList.size() - 1) + "]");
        }

        return this._siteFigureList.get(index);
    }

    /**
     * Method getSiteFigure.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType[] getSiteFigure(
    ) {
        nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType[] array = new nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType[0];
        return this._siteFigureList.toArray(array);
    }

    /**
     * Method getSiteFigureCount.
     * 
     * @return the size of this collection
     */
    public int getSiteFigureCount(
    ) {
        return this._siteFigureList.size();
    }

}
