package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportForecastSectionComplexTypeChoice.
 */
public class GeneralExportForecastSectionComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _useTaskRunInOutputPath;

    private boolean _useWhatIfExportPath;

    private java.lang.String _relativePeriod;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportForecastSectionComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public java.lang.String getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'useTaskRunInOutputPath'.
     * 
     * @return the value of field 'UseTaskRunInOutputPath'.
     */
    public boolean getUseTaskRunInOutputPath(
    ) {
        return this._useTaskRunInOutputPath;
    }

    /**
     * Returns the value of field 'useWhatIfExportPath'.
     * 
     * @return the value of field 'UseWhatIfExportPath'.
     */
    public boolean getUseWhatIfExportPath(
    ) {
        return this._useWhatIfExportPath;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

}
