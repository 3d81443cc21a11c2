package nl.ixvodex.fews.castor;

/**
 * Class ShapeComponentBehaviourDefinitionComplexTypeDescriptor.
 *
 */
public class ShapeComponentBehaviourDefinitionComplexTypeDescriptor extends
        nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeDescriptor {

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /** Field identity */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /** Field nsPrefix */
    private java.lang.String nsPrefix;

    /** Field nsURI */
    private java.lang.String nsURI;

    /** Field xmlName */
    private java.lang.String xmlName;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ShapeComponentBehaviourDefinitionComplexTypeDescriptor() {
        super();
        // Links the base type's descriptor as parent without copying its field descriptors into
        // this one. Inherited fields are resolved through the parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeDescriptor());
        // Returned for both marshaling and unmarshaling, so it must match the schema namespace of
        // this type.
        nsURI = "http://www.vendor.example/schema";
        xmlName = "ShapeComponentBehaviourDefinitionComplexType";
        // Child elements are expected in their declared order.
        setCompositorAsSequence();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Falls back to the parent's identity field when this descriptor holds none.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // No prefix is assigned anywhere, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns itself, because the descriptor also serves as the validator for the class it
        // describes.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
