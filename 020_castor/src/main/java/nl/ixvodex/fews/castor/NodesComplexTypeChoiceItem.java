package nl.ixvodex.fews.castor;

/**
 * Class NodesComplexTypeChoiceItem.
 */
public class NodesComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _groupId;

    private nl.ixvodex.fews.castor.NodeComplexType _node;

    private nl.ixvodex.fews.castor.NodesComplexType _nodes;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodesComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.NodesComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'groupId'.
     * 
     * @return the value of field 'GroupId'.
     */
    public java.lang.String getGroupId(
    ) {
        return this._groupId;
    }

    /**
     * Returns the value of field 'node'.
     * 
     * @return the value of field 'Node'.
     */
    public nl.ixvodex.fews.castor.NodeComplexType getNode(
    ) {
        return this._node;
    }

    /**
     * Returns the value of field 'nodes'.
     * 
     * @return the value of field 'Nodes'.
     */
    public nl.ixvodex.fews.castor.NodesComplexType getNodes(
    ) {
        return this._nodes;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'groupId'.
     * 
     * @param groupId the value of field 'groupId'.
     */
    public void setGroupId(
            final java.lang.String groupId) {
        this._groupId = groupId;
    }

    /**
     * Sets the value of field 'node'.
     * 
     * @param node the value of field 'node'.
     */
    public void setNode(
            final nl.ixvodex.fews.castor.NodeComplexType node) {
        this._node = node;
    }

    /**
     * Sets the value of field 'nodes'.
     * 
     * @param nodes the value of field 'nodes'.
     */
    public void setNodes(
            final nl.ixvodex.fews.castor.NodesComplexType nodes) {
        this._nodes = nodes;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
