package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoice2Sequence2Choice.
 */
public class FilterComplexTypeChoice2Sequence2Choice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesSetsIdList;

    private nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2ChoiceSequence _filterComplexTypeChoice2Sequence2ChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterComplexTypeChoice2Sequence2Choice() {
        super();
        this._timeSeriesSetsIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Choice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSetsId.
     * 
     * @param vTimeSeriesSetsId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSetsId(
            final java.lang.String vTimeSeriesSetsId)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetsIdList.add(vTimeSeriesSetsId);
    }

    /**
     * Returns the value of field 'filterComplexTypeChoice2Sequence2ChoiceSequence'.
     * 
     * @return the value of field 'FilterComplexTypeChoice2Sequence2ChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2ChoiceSequence getFilterComplexTypeChoice2Sequence2ChoiceSequence(
    ) {
        return this._filterComplexTypeChoice2Sequence2ChoiceSequence;
    }

    /**
     * Method getTimeSeriesSetsId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getTimeSeriesSetsId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesSetsIdList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesSetsId: Index value '" + index + "' not in range [0.." + (this._timeSeriesSetsIdList.size() - 1) + "]");
        }

        return (java.lang.String) _timeSeriesSetsIdList.get(index);
    }

    /**
     * Method getTimeSeriesSetsId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getTimeSeriesSetsId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._timeSeriesSetsIdList.toArray(array);
    }

    /**
     * Method getTimeSeriesSetsIdCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetsIdCount(
    ) {
        return this._timeSeriesSetsIdList.size();
    }

    /**
     * Sets the value of field 'filterComplexTypeChoice2Sequence2ChoiceSequence'.
     * 
     * @param filterComplexTypeChoice2Sequence2ChoiceSequence the value of field 'filterComplexTypeChoice2Sequence2ChoiceSequence'.
     */
    public void setFilterComplexTypeChoice2Sequence2ChoiceSequence(
            final nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2ChoiceSequence filterComplexTypeChoice2Sequence2ChoiceSequence) {
        this._filterComplexTypeChoice2Sequence2ChoiceSequence = filterComplexTypeChoice2Sequence2ChoiceSequence;
    }

}
