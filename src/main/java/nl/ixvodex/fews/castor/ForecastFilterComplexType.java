package nl.ixvodex.fews.castor;

/**
 * Class ForecastFilterComplexType.
 */
public class ForecastFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _workflowIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastFilterComplexType() {
        super();
        this._workflowIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ForecastFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getWorkflowId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getWorkflowId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._workflowIdList.toArray(array);
    }

}
