package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoice2SequenceChoice.
 */
public class InterpolationSetComplexTypeChoice2SequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OutputSet _outputSet;

    private java.util.ArrayList _timeSeriesOutputSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSetComplexTypeChoice2SequenceChoice() {
        super();
        this._timeSeriesOutputSetList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2SequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesOutputSet.
     * 
     * @param vTimeSeriesOutputSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesOutputSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesOutputSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesOutputSetList.add(vTimeSeriesOutputSet);
    }

    /**
     * Returns the value of field 'outputSet'.
     * 
     * @return the value of field 'OutputSet'.
     */
    public nl.ixvodex.fews.castor.OutputSet getOutputSet(
    ) {
        return this._outputSet;
    }

    /**
     * Method getTimeSeriesOutputSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesOutputSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesOutputSetList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesOutputSet: Index value '" + index + "' not in range [0.." + (this._timeSeriesOutputSetList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesOutputSetList.get(index);
    }

    /**
     * Method getTimeSeriesOutputSet.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesOutputSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesOutputSetList.toArray(array);
    }

    /**
     * Method getTimeSeriesOutputSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesOutputSetCount(
    ) {
        return this._timeSeriesOutputSetList.size();
    }

    /**
     * Sets the value of field 'outputSet'.
     * 
     * @param outputSet the value of field 'outputSet'.
     */
    public void setOutputSet(
            final nl.ixvodex.fews.castor.OutputSet outputSet) {
        this._outputSet = outputSet;
    }

}
