/*
 * Maps RotationUVVectorsFromRotatedPoleToWgs1984ComplexType to and from XML for Castor: the
 * constructor links the base function descriptor as parent, then registers five element fields in
 * sequence, namely inputU, inputV, outputU, outputV and className. Each of the four variable
 * fields is required, single-valued and needs at least one occurrence, while className only
 * carries a string length check. The getters hand Castor the namespace, element name, parent and
 * Java class fixed in the constructor, and the descriptor serves as its own validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RotationUVVectorsFromRotatedPoleToWgs1984ComplexTypeDescriptor.
 * 
 */
public class RotationUVVectorsFromRotatedPoleToWgs1984ComplexTypeDescriptor extends
        FunctionBaseComplexTypeDescriptor {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RotationUVVectorsFromRotatedPoleToWgs1984ComplexTypeDescriptor() {
        super();
        // Links the parent without flattening, so inherited fields stay described by the parent
        // descriptor; getExtends and getIdentity fall back on it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RotationUVVectorsFromRotatedPoleToWgs1984ComplexType";
        // Sequence compositor: child elements must appear in the order the descriptors are added
        // below, so reordering the addFieldDescriptor calls changes the expected XML order.
        setCompositorAsSequence();
        // Both locals are reused for every field; each block reassigns them before use, so a block
        // copied without its own assignments would alter the previous field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;

        // -- initialize element descriptors

        // -- _inputU
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                "_inputU", "inputU", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes through getInputU and setInputU, and the constructor
        // reference gives Castor a fresh InputVariableComplexType to fill while reading an inputU
        // element.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::getInputU,
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::setInputU,
                InputVariableComplexType::new));
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        // Adding here fixes inputU as the first element of the sequence.
        addFieldDescriptor(_xmlFieldDescriptor);

        // -- validation code for: _inputU
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With a minimum of one, validation fails when inputU is still null.
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _inputV
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                "_inputV", "inputV", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as inputU; inputV must follow it in the sequence.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::getInputV,
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::setInputV,
                InputVariableComplexType::new));
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);

        // -- validation code for: _inputV
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _outputU
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class,
                "_outputU", "outputU", org.exolab.castor.xml.NodeType.Element);
        // Output elements use OutputVariableComplexType as their new-instance type.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::getOutputU,
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::setOutputU,
                OutputVariableComplexType::new));
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);

        // -- validation code for: _outputU
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _outputV
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class,
                "_outputV", "outputV", org.exolab.castor.xml.NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::getOutputV,
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::setOutputV,
                OutputVariableComplexType::new));
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);

        // -- validation code for: _outputV
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _className
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
                "_className", "className", org.exolab.castor.xml.NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        // Goes through the overridden getClassName and setClassName, so the default set by the
        // complex type's constructor is marshalled unless the XML supplies another value.
        org.exolab.castor.xml.XmlFieldGetterSetter _fgs_className = new org.exolab.castor.xml.XmlFieldGetterSetter(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::getClassName,
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType::setClassName);
        _xmlFieldDescriptor.setHandler(_fgs_className);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the four variable elements, no required flag or minimum occurrence is set, so
        // only the string check below applies.
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);

        // -- validation code for: _className
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 rejects an empty className.
            typeValidator.setMinLength(1);
            // Whitespace is kept as written, so a single space still counts as length 1 and
            // passes.
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // A null access mode leaves the choice to Castor's default.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends of this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns the parent descriptor registered by setExtendsWithoutFlatten in the constructor.
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The identity field is never assigned in this class, so the parent's identity is always
        // returned.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RotationUVVectorsFromRotatedPoleToWgs1984ComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null and no prefix is chosen by this
        // descriptor.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     *         ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validate() on the complex type
        // applies the field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // The element name assigned in the constructor, used together with nsURI.
        return xmlName;
    }

}
