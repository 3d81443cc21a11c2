/*
 * Describes, for Castor XML binding, the StructureCrumpWeirComplexType element as an extension of
 * FunctionWithCoefficientSetBaseComplexTypeDescriptor. The constructor registers the elements in
 * sequence order: a required headLevel input, a required choice container for the coefficient
 * data, a required enumerated type, a required discharge output, and an optional className. The
 * choice container is described by StructureCrumpWeirComplexTypeChoiceDescriptor, so its
 * alternative appears inline between headLevel and type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirComplexTypeDescriptor.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class StructureCrumpWeirComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI;

    /** Field xmlName. */
    private java.lang.String xmlName;

    /** Field identity. */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StructureCrumpWeirComplexTypeDescriptor() {
        super();
        // Records the base descriptor that getExtends returns, without copying the base's field
        // descriptors into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        // This subclass's own namespace and type name fields, returned by the overridden getters
        // below.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StructureCrumpWeirComplexType";
        // Sequence compositor: the order of the addFieldDescriptor calls is the element order,
        // headLevel through className.
        setCompositorAsSequence();
        Object wrapperFieldHandler_ = null;
        Object wrapperField_ = null;
        Object collectionHandler_ = null;
        // -- initialize element descriptors

        // -- _headLevel
        {
            // Binds _headLevel to the headLevel element, typed as InputVariableComplexType.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.InputVariableComplexType.class, "_headLevel", "headLevel", org.exolab.castor.xml.NodeType.Element);
            {
                // The factory creates an InputVariableComplexType when a headLevel element is
                // unmarshalled.
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::getHeadLevel,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::setHeadLevel,
                                nl.ixvodex.fews.castor.InputVariableComplexType::new);
                desc_.setHandler(fieldHandler_);

                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _headLevel
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _structureCrumpWeirComplexTypeChoice
        {
            // The Java field holds the choice; its XML name is not written, since the container
            // flag makes its alternative appear directly here.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice.class,
                    "_structureCrumpWeirComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
            {
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::getStructureCrumpWeirComplexTypeChoice,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::setStructureCrumpWeirComplexTypeChoice,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::new);
                desc_.setHandler(fieldHandler_);

                // Container flag: a reference group, coefficientSet list or
                // coefficientSetFunctions element is read and written inline.
                desc_.setContainer(true);

                // The choice's own descriptor supplies the three alternatives.
                desc_.setClassDescriptor(new nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoiceDescriptor());

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _structureCrumpWeirComplexTypeChoice
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _type
        {
            // Binds _type to the type element as the StructureWeirTypeEnumStringType enum.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);

            // The enum value is replaced through the setter, not changed in place.
            desc_.setImmutable(true);

            // EnumFieldHandler wraps the plain getter and setter and converts between the element
            // text and the StructureWeirTypeEnumStringType constant.
            org.exolab.castor.mapping.FieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
                    nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType.class,
                    new org.exolab.castor.xml.XmlFieldGetterSetter(
                            nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::getType,
                            nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::setType));
            desc_.setHandler(handler);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _type
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            // The type element must appear at least once.
            fieldValidator_.setMinOccurs(1);
            desc_.setValidator(fieldValidator_);
        }
        // -- _discharge
        {
            // Binds _discharge to the discharge element, typed as OutputVariableComplexType, with
            // a factory for unmarshalling.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
            {
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::getDischarge,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::setDischarge,
                                nl.ixvodex.fews.castor.OutputVariableComplexType::new);
                desc_.setHandler(fieldHandler_);

                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _discharge
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _className
        {
            // Binds _className to the className element as text.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);

            desc_.setImmutable(true);

            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::getClassName,
                    nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::setClassName);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // No setRequired call and no minimum occurrence on the validator, so className may be
            // left out.
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _className
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // When className is present its text must have at least one character; an empty
                // element gives length 0 and fails validation.
                typeValidator.setMinLength(1);
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeDescriptor()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared by this descriptor.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns the base descriptor recorded in the constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so this always defers to the base descriptor's
        // identity.
        if (identity == null)
            return super.getIdentity();
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // The described Java class is StructureCrumpWeirComplexType.
        return nl.ixvodex.fews.castor.StructureCrumpWeirComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no namespace prefix is supplied.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        // Returns the URI assigned in the constructor.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, applying the field validators registered
        // in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Returns the type name set in the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
