/*
 * Describes to Castor how ConfidenceComplexType maps to XML: a boolean attribute named enabled and
 * an element named defaultLevel, each read and written through method references to the bean's
 * accessors. The constructor builds both field descriptors with their handlers and validators, and
 * the getters report the class, XML name and namespace that marshalling, unmarshalling and
 * validation look up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfidenceComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ConfidenceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ConfidenceComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ConfidenceComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.handlers.EnumFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator2 = null;
        //-- _enabled
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _enabledDescriptor;
        // Mapped as an attribute of primitive boolean type; unlike the element below, it is given
        // no namespace URI of its own.
        _enabledDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Boolean.TYPE,
            "_enabled",
            "enabled",
            org.exolab.castor.xml.NodeType.Attribute);
        desc = _enabledDescriptor;
        // Passes all four accessors, including hasEnabled and deleteEnabled, so the handler can
        // see whether a value was set and not only its boolean value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfidenceComplexType::getEnabled,
                ConfidenceComplexType::hasEnabled,
                ConfidenceComplexType::setEnabled,
                ConfidenceComplexType::deleteEnabled));
        addFieldDescriptor(_enabledDescriptor);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.BooleanValidator booleanValidator1 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator( booleanValidator1 );
        // desc still points at the enabled descriptor, so the BooleanValidator applies to that
        // attribute; setting it after addFieldDescriptor works because the registered object is
        // the same one.
        desc.setValidator(fieldValidator);
        //-- _defaultLevel
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.types.DefaultConfidenceLevelEnumStringType.class, "_defaultLevel",
            "defaultLevel", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor1;
        org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(
            ConfidenceComplexType::getDefaultLevel, ConfidenceComplexType::setDefaultLevel);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element text
        // and DefaultConfidenceLevelEnumStringType values.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
            nl.ixvodex.fews.castor.types.DefaultConfidenceLevelEnumStringType.class, getterSetter);
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        // This validator gets no type validator of its own, unlike the BooleanValidator on the
        // attribute.
        desc.setValidator(fieldValidator2);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ConfidenceComplexType.class;
    }

    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns itself, so the descriptor also serves as the type validator for
        // ConfidenceComplexType.
        return this;
    }

    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
