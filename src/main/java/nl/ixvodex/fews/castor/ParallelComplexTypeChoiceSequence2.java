package nl.ixvodex.fews.castor;

/**
 * Class ParallelComplexTypeChoiceSequence2.
 */
public class ParallelComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ActivityOrSequenceChoice _activityOrSequenceChoice;

    private java.util.List<java.lang.String> _forecastingShellList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParallelComplexTypeChoiceSequence2() {
        super();
        this._forecastingShellList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ParallelComplexTypeChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addForecastingShell.
     * 
     * @param vForecastingShell
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastingShell(
            final java.lang.String vForecastingShell)
    throws java.lang.IndexOutOfBoundsException {
        this._forecastingShellList.add(vForecastingShell);
    }

    /**
     * Returns the value of field 'activityOrSequenceChoice'.
     * 
     * @return the value of field 'ActivityOrSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.ActivityOrSequenceChoice getActivityOrSequenceChoice(
    ) {
        return this._activityOrSequenceChoice;
    }

    /**
     * Method getForecastingShell.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getForecastingShell(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._forecastingShellList.toArray(array);
    }

    /**
     * Method getForecastingShellCount.
     * 
     * @return the size of this collection
     */
    public int getForecastingShellCount(
    ) {
        return this._forecastingShellList.size();
    }

    /**
     * Sets the value of field 'activityOrSequenceChoice'.
     * 
     * @param activityOrSequenceChoice the value of field 'activityOrSequenceChoice'.
     */
    public void setActivityOrSequenceChoice(
            final nl.ixvodex.fews.castor.ActivityOrSequenceChoice activityOrSequenceChoice) {
        this._activityOrSequenceChoice = activityOrSequenceChoice;
    }

}
