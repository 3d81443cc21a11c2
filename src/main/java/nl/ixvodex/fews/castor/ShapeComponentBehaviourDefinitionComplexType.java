package nl.ixvodex.fews.castor;

/**
 * Complex type for shape componentbehaviour definition.
 *
 */
public class ShapeComponentBehaviourDefinitionComplexType extends
        nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType
        implements java.io.Serializable {

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ShapeComponentBehaviourDefinitionComplexType() {
        // Adds no fields of its own. All state and accessors come from the base type.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure is reported as false, without the reason.
            return false;
        }

        return true;
    }

    /**
     * Method marshal. 
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        // Castor marshals through this class's descriptor, which extends the base descriptor.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method
     * unmarshalShapeComponentBehaviourDefinitionComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType
     */
    public static nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType unmarshalShapeComponentBehaviourDefinitionComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to Castor explicitly.
        return (nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType) org.exolab.castor.xml.Unmarshaller
                .unmarshal(
                        nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType.class,
                        reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Validates against the descriptor rules, including those inherited from the base type.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
