package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoice2Sequence.
 */
public class InterpolationSetComplexTypeChoice2Sequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesInputSetList;

    private nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2SequenceChoice _interpolationSetComplexTypeChoice2SequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSetComplexTypeChoice2Sequence() {
        super();
        this._timeSeriesInputSetList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2Sequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesInputSet.
     * 
     * @param vTimeSeriesInputSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesInputSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesInputSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesInputSetList.add(vTimeSeriesInputSet);
    }

    /**
     * Returns the value of field 'interpolationSetComplexTypeChoice2SequenceChoice'.
     * 
     * @return the value of field 'InterpolationSetComplexTypeChoice2SequenceChoice'.
     */
    public nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2SequenceChoice getInterpolationSetComplexTypeChoice2SequenceChoice(
    ) {
        return this._interpolationSetComplexTypeChoice2SequenceChoice;
    }

    /**
     * Method getTimeSeriesInputSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesInputSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesInputSetList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesInputSet: Index value '" + index + "' not in range [0.." + (this._timeSeriesInputSetList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesInputSetList.get(index);
    }

    /**
     * Method getTimeSeriesInputSet.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesInputSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesInputSetList.toArray(array);
    }

    /**
     * Method getTimeSeriesInputSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesInputSetCount(
    ) {
        return this._timeSeriesInputSetList.size();
    }

    /**
     * Sets the value of field 'interpolationSetComplexTypeChoice2SequenceChoice'.
     * 
     * @param interpolationSetComplexTypeChoice2SequenceChoice the value of field 'interpolationSetComplexTypeChoice2SequenceChoice'.
     */
    public void setInterpolationSetComplexTypeChoice2SequenceChoice(
            final nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2SequenceChoice interpolationSetComplexTypeChoice2SequenceChoice) {
        this._interpolationSetComplexTypeChoice2SequenceChoice = interpolationSetComplexTypeChoice2SequenceChoice;
    }

}
