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
     * Sets the value of field 'nodeElements'.
     * 
     * @param nodeElements the value of field 'nodeElements'.
     */
    public void setNodeElements(
            final nl.ixvodex.fews.castor.NodeElements nodeElements) {
        this._nodeElements = nodeElements;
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
