package nl.ixvodex.fews.castor;

/**
 * Class MultipleNodesDirectory.
 */
public class MultipleNodesDirectory implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private java.lang.String _nodeIdPrefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleNodesDirectory() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleNodesDirectory()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'nodeIdPrefix'.
     * 
     * @return the value of field 'NodeIdPrefix'.
     */
    public java.lang.String getNodeIdPrefix(
    ) {
        return this._nodeIdPrefix;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'nodeIdPrefix'.
     * 
     * @param nodeIdPrefix the value of field 'nodeIdPrefix'.
     */
    public void setNodeIdPrefix(
            final java.lang.String nodeIdPrefix) {
        this._nodeIdPrefix = nodeIdPrefix;
    }

}
