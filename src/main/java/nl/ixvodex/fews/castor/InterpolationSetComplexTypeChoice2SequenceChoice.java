package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoice2SequenceChoice.
 */
public class InterpolationSetComplexTypeChoice2SequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _outputSet;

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
            final java.lang.String vTimeSeriesOutputSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesOutputSetList.add(vTimeSeriesOutputSet);
    }

    /**
     * Returns the value of field 'outputSet'.
     * 
     * @return the value of field 'OutputSet'.
     */
    public java.lang.String getOutputSet(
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
    public java.lang.String getTimeSeriesOutputSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesOutputSetList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesOutputSet: Index value '" + index + "' not in range [0.." + (this._timeSeriesOutputSetList.size() - 1) + "]");
        }

        return (java.lang.String) _timeSeriesOutputSetList.get(index);
    }

    /**
     * Method getTimeSeriesOutputSet.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getTimeSeriesOutputSet(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._timeSeriesOutputSetList.toArray(array);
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
            final java.lang.String outputSet) {
        this._outputSet = outputSet;
    }

}
