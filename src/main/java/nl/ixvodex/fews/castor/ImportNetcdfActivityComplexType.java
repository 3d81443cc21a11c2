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

}
