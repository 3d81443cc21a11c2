package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlScenariosComplexType.
 */
public class ThresholdCrossingXmlScenariosComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NamedEmptyElement _earliest;

    private nl.ixvodex.fews.castor.NamedEmptyElement _latest;

    private java.util.List<nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType> _percentileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingXmlScenariosComplexType() {
        super();
        this._percentileList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPercentile.
     * 
     * @param vPercentile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPercentile(
            final nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType vPercentile)
    throws java.lang.IndexOutOfBoundsException {
        this._percentileList.add(vPercentile);
    }

    /**
     * Returns the value of field 'earliest'.
     * 
     * @return the value of field 'Earliest'.
     */
    public nl.ixvodex.fews.castor.NamedEmptyElement getEarliest(
    ) {
        return this._earliest;
    }

    /**
     * Returns the value of field 'latest'.
     * 
     * @return the value of field 'Latest'.
     */
    public nl.ixvodex.fews.castor.NamedEmptyElement getLatest(
    ) {
        return this._latest;
    }

    /**
     * Method getPercentile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType getPercentile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._percentileList.size()) {
            throw new IndexOutOfBoundsException("getPercentile: Index value '" + index + "' not in range [0.." + (this._percentileList.size() - 1) + "]");
        }

        return this._percentileList.get(index);
    }

    /**
     * Method getPercentile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType[] getPercentile(
    ) {
        nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType[] array = new nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType[0];
        return this._percentileList.toArray(array);
    }

    /**
     * Method getPercentileCount.
     * 
     * @return the size of this collection
     */
    public int getPercentileCount(
    ) {
        return this._percentileList.size();
    }

    /**
     * Sets the value of field 'earliest'.
     * 
     * @param earliest the value of field 'earliest'.
     */
    public void setEarliest(
            final nl.ixvodex.fews.castor.NamedEmptyElement earliest) {
        this._earliest = earliest;
    }

    /**
     * Sets the value of field 'latest'.
     * 
     * @param latest the value of field 'latest'.
     */
    public void setLatest(
            final nl.ixvodex.fews.castor.NamedEmptyElement latest) {
        this._latest = latest;
    }

}
