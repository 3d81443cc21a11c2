package nl.ixvodex.fews.castor;

/**
 * Class FewsSessionKeyComplexType.
 */
public class FewsSessionKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskRunId;


      //----------------/
     //- Constructors -/
    //----------------/

    public FewsSessionKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FewsSessionKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId(
    ) {
        return this._taskRunId;
    }

}
