package nl.ixvodex.fews.castor;

/**
 * Class WorkflowNodeComplexType.
 */
public class WorkflowNodeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NodeElements _nodeElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowNodeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowNodeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'nodeElements'.
     * 
     * @return the value of field 'NodeElements'.
     */
    public nl.ixvodex.fews.castor.NodeElements getNodeElements(
    ) {
        return this._nodeElements;
    }

    /**
     * Sets the value of field 'nodeElements'.
     * 
     * @param nodeElements the value of field 'nodeElements'.
     */
    public void setNodeElements(
            final nl.ixvodex.fews.castor.NodeElements nodeElements) {
        this._nodeElements = nodeElements;
    }

}
