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
