package nl.ixvodex.fews.castor;

/**
 * Class ImportNetcdfActivityComplexType.
 */
public class ImportNetcdfActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence _importTimeSeriesActivitySequence;

    private java.lang.String _maximumSnapDistance;

    private nl.ixvodex.fews.castor.ImportNetcdfActivityComplexTypeChoice _importNetcdfActivityComplexTypeChoice;

    private boolean _startWhileRunningExecuteActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportNetcdfActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importNetcdfActivityComplexTypeChoice'.
     * 
     * @return the value of field 'ImportNetcdfActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ImportNetcdfActivityComplexTypeChoice getImportNetcdfActivityComplexTypeChoice(
    ) {
        return this._importNetcdfActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'importTimeSeriesActivitySequence'.
     * 
     * @return the value of field 'ImportTimeSeriesActivitySequence'.
     */
    public nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence getImportTimeSeriesActivitySequence(
    ) {
        return this._importTimeSeriesActivitySequence;
    }

    /**
     * Returns the value of field 'maximumSnapDistance'.
     * 
     * @return the value of field 'MaximumSnapDistance'.
     */
    public java.lang.String getMaximumSnapDistance(
    ) {
        return this._maximumSnapDistance;
    }

    /**
     * Returns the value of field 'startWhileRunningExecuteActivities'.
     * 
     * @return the value of field 'StartWhileRunningExecuteActivities'.
     */
    public boolean getStartWhileRunningExecuteActivities(
    ) {
        return this._startWhileRunningExecuteActivities;
    }

    /**
     * Sets the value of field 'importNetcdfActivityComplexTypeChoice'.
     * 
     * @param importNetcdfActivityComplexTypeChoice the value of
     * field 'importNetcdfActivityComplexTypeChoice'.
     */
    public void setImportNetcdfActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.ImportNetcdfActivityComplexTypeChoice importNetcdfActivityComplexTypeChoice) {
        this._importNetcdfActivityComplexTypeChoice = importNetcdfActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'importTimeSeriesActivitySequence'.
     * 
     * @param importTimeSeriesActivitySequence the value of field
     * 'importTimeSeriesActivitySequence'.
     */
    public void setImportTimeSeriesActivitySequence(
            final nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence importTimeSeriesActivitySequence) {
        this._importTimeSeriesActivitySequence = importTimeSeriesActivitySequence;
    }

    /**
     * Sets the value of field 'maximumSnapDistance'.
     * 
     * @param maximumSnapDistance the value of field
     * 'maximumSnapDistance'.
     */
    public void setMaximumSnapDistance(
            final java.lang.String maximumSnapDistance) {
        this._maximumSnapDistance = maximumSnapDistance;
    }

    /**
     * Sets the value of field 'startWhileRunningExecuteActivities'.
     * 
     * @param startWhileRunningExecuteActivities the value of field
     * 'startWhileRunningExecuteActivities'.
     */
    public void setStartWhileRunningExecuteActivities(
            final boolean startWhileRunningExecuteActivities) {
        this._startWhileRunningExecuteActivities = startWhileRunningExecuteActivities;
    }

}
