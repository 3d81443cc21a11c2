/*
 * Describes, for Castor XML binding, the StructureCrumpWeirCoefficientSetFunctionsComplexType
 * element as an extension of CoefficientSetFunctionsBaseComplexTypeDescriptor. The constructor
 * registers five required text elements and then a required choice container, all in sequence
 * order. Each text element is stored as a String and checked only by a whitespace-preserving
 * string validator. The choice container is described by
 * StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor, so the chosen crest
 * element is read and written inline after the five text elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor extends CoefficientSetFunctionsBaseComplexTypeDescriptor {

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

    public StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor() {
        // Runs the base descriptor's constructor before this type's own fields are registered.
        super();
        // Records a new base descriptor as the type this one extends; getExtends returns it. The
        // "WithoutFlatten" variant does not copy the base's field descriptors into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexTypeDescriptor());
        // These private fields belong to this subclass, separate from any of the same name in the
        // base, and the overridden getters below return them.
        nsURI = "http://www.ixvodex.nl/fews";
        // Element and type name used when this class is marshalled as XML.
        xmlName = "StructureCrumpWeirCoefficientSetFunctionsComplexType";
        // The fields are a sequence: the order of the addFieldDescriptor calls below sets the
        // element order, pUpValue first and the choice last.
        setCompositorAsSequence();
        Object wrapperFieldHandler_ = null;
        Object wrapperField_ = null;
        Object collectionHandler_ = null;
        // -- initialize element descriptors

        // -- _pUpValue
        {
            // Binds _pUpValue to the pUpValue element as plain text, so no numeric type check is
            // configured for its content here.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_pUpValue", "pUpValue", org.exolab.castor.xml.NodeType.Element);

            // A String value is treated as immutable, so Castor replaces it through the setter
            // rather than changing it in place.
            desc_.setImmutable(true);

            // The handler uses only the getter and setter; no factory is needed since the value is
            // built from element text.
            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getPUpValue,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setPUpValue);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Required together with the minimum occurrence of 1 set below.
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _pUpValue
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            fieldValidator_.setMinOccurs(1);
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // "preserve" keeps the element text's whitespace as written instead of replacing
                // or collapsing it.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
        // -- _width
        {
            // Same pattern as pUpValue for the width element: required String with a
            // whitespace-preserving validator.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_width", "width", org.exolab.castor.xml.NodeType.Element);

            desc_.setImmutable(true);

            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getWidth,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setWidth);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _width
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            fieldValidator_.setMinOccurs(1);
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
        // -- _sSlope
        {
            // Same pattern for the sSlope element.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_sSlope", "sSlope", org.exolab.castor.xml.NodeType.Element);

            desc_.setImmutable(true);

            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getSSlope,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setSSlope);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _sSlope
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            fieldValidator_.setMinOccurs(1);
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
        // -- _dischargeCoefficient
        {
            // Same pattern for the dischargeCoefficient element.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_dischargeCoefficient", "dischargeCoefficient", org.exolab.castor.xml.NodeType.Element);

            desc_.setImmutable(true);

            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getDischargeCoefficient,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setDischargeCoefficient);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _dischargeCoefficient
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            fieldValidator_.setMinOccurs(1);
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
        // -- _energyHeadCorrection
        {
            // Same pattern for the energyHeadCorrection element, the last text field before the
            // choice.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    java.lang.String.class, "_energyHeadCorrection", "energyHeadCorrection", org.exolab.castor.xml.NodeType.Element);

            desc_.setImmutable(true);

            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getEnergyHeadCorrection,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setEnergyHeadCorrection);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            desc_.setMultivalued(false);
            addFieldDescriptor(desc_);

            //-- validation code for: _energyHeadCorrection
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            fieldValidator_.setMinOccurs(1);
            {
                //-- validator for string
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator_.setValidator(typeValidator);
            }
            desc_.setValidator(fieldValidator_);
        }
        // -- _structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice
        {
            // The Java field holds the choice object. Its XML name is not written, because the
            // container flag below makes the choice's elements appear directly in this element.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice.class,
                    "_structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
            {
                // The factory creates the choice holder when Castor meets one of its elements
                // during unmarshalling.
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::getStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::setStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::new);
                desc_.setHandler(fieldHandler_);

                // Marks the field as a container: singleCrest, doubleCrest or tripleCrest is read
                // and written in place, with no wrapping element.
                desc_.setContainer(true);

                // Gives the container its own descriptor, which supplies the three alternatives
                // and the choice compositor.
                desc_.setClassDescriptor(new nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor());

                // The choice is required, so one crest alternative must follow
                // energyHeadCorrection.
                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor()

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
        // Returns the base descriptor recorded in the constructor by setExtendsWithoutFlatten.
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
        // The described Java class is StructureCrumpWeirCoefficientSetFunctionsComplexType.
        return nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no namespace prefix is supplied here.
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
        // above.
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
