package nl.ixvodex.fews.castor;

/**
 * Class ExportForecastsInRelativePeriodComplexType.
 */
public class ExportForecastsInRelativePeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportForecastsInRelativePeriodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportForecastsInRelativePeriodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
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
