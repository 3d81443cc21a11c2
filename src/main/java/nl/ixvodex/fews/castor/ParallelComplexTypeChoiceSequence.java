package nl.ixvodex.fews.castor;

/**
 * Class ParallelComplexTypeChoiceSequence.
 */
public class ParallelComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ActivityOrSequenceChoice> _activityOrSequenceChoiceList;

    private boolean _multipleForecastingShells;

    /**
     * keeps track of state for field: _multipleForecastingShells
     */
    private boolean _has_multipleForecastingShells;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParallelComplexTypeChoiceSequence() {
        super();
        this._activityOrSequenceChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.ActivityOrSequenceChoice>();
    } //-- nl.ixvodex.fews.castor.ParallelComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addActivityOrSequenceChoice.
     * 
     * @param vActivityOrSequenceChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActivityOrSequenceChoice(
            final nl.ixvodex.fews.castor.ActivityOrSequenceChoice vActivityOrSequenceChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._activityOrSequenceChoiceList.add(vActivityOrSequenceChoice);
    }

    /**
     */
    public void deleteMultipleForecastingShells(
    ) {
        this._has_multipleForecastingShells= false;
    }

    /**
     * Method getActivityOrSequenceChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ActivityOrSequenceChoice at the given index
     */
    public nl.ixvodex.fews.castor.ActivityOrSequenceChoice getActivityOrSequenceChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._activityOrSequenceChoiceList.size()) {
            throw new IndexOutOfBoundsException("getActivityOrSequenceChoice: Index value '" + index + "' not in range [0.." + (this._activityOrSequenceChoiceList.size() - 1) + "]");
        }

        return this._activityOrSequenceChoiceList.get(index);
    }

    /**
     * Method getActivityOrSequenceChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ActivityOrSequenceChoice[] getActivityOrSequenceChoice(
    ) {
        nl.ixvodex.fews.castor.ActivityOrSequenceChoice[] array = new nl.ixvodex.fews.castor.ActivityOrSequenceChoice[0];
        return this._activityOrSequenceChoiceList.toArray(array);
    }

    /**
     * Method getActivityOrSequenceChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getActivityOrSequenceChoiceCount(
    ) {
        return this._activityOrSequenceChoiceList.size();
    }

    /**
     * Returns the value of field 'multipleForecastingShells'.
     * 
     * @return the value of field 'MultipleForecastingShells'.
     */
    public boolean getMultipleForecastingShells(
    ) {
        return this._multipleForecastingShells;
    }

    /**
     * Method hasMultipleForecastingShells.
     * 
     * @return true if at least one MultipleForecastingShells has been added
     */
    public boolean hasMultipleForecastingShells(
    ) {
        return this._has_multipleForecastingShells;
    }

    /**
     * Sets the value of field 'multipleForecastingShells'.
     * 
     * @param multipleForecastingShells the value of field 'multipleForecastingShells'.
     */
    public void setMultipleForecastingShells(
            final boolean multipleForecastingShells) {
        this._multipleForecastingShells = multipleForecastingShells;
        this._has_multipleForecastingShells = true;
    }

}
