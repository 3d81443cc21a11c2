package nl.ixvodex.fews.castor;

/**
 * Class WorkflowMappingsComplexType.
 */
public class WorkflowMappingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WorkflowMappingComplexType> _workflowMappingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowMappingsComplexType() {
        super();
        this._workflowMappingList = new java.util.ArrayList<nl.ixvodex.fews.castor.WorkflowMappingComplexType>();
    } //-- nl.ixvodex.fews.castor.WorkflowMappingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowMapping.
     * 
     * @param vWorkflowMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowMapping(
            final nl.ixvodex.fews.castor.WorkflowMappingComplexType vWorkflowMapping)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowMappingList.add(vWorkflowMapping);
    }

    /**
     * Method getWorkflowMapping.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowMappingComplexType[] getWorkflowMapping(
    ) {
        nl.ixvodex.fews.castor.WorkflowMappingComplexType[] array = new nl.ixvodex.fews.castor.WorkflowMappingComplexType[0];
        return this._workflowMappingList.toArray(array);
    }

}
