package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Castor class descriptor that maps OvertoppingModuleComplexType to the XML complex type of the
 * same name in the fews namespace. Marshalling and validation use the field descriptors registered
 * by the constructor.
 */
public class OvertoppingModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "OvertoppingModuleComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public OvertoppingModuleComplexTypeDescriptor() {
        super();
        // Sequence compositor, so the element descriptors below are added in document order:
        // general, overtoppingMethod, input, output, mappings, then coefficients. Keep a new child
        // in its schema position when adding it.
        setCompositorAsSequence();
        java.lang.reflect.Field  useField = null;
        java.lang.reflect.Method useMethod = null;
        java.lang.reflect.Method setMethod = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = null;
        org.exolab.castor.xml.XMLFieldHandler             handler = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator2 = null;
        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  OvertoppingModuleComplexType::getVersion,   OvertoppingModuleComplexType::setVersion );
                desc.setHandler(handler);
        // The version attribute must be present. Together with minOccurs 1 below, a module file
        // without it fails validation.
        desc.setRequired(true);
                addFieldDescriptor(desc);

        //validation for version
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        org.exolab.castor.xml.validators.StringValidator typeValidator6 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator6.setMinLength(1);
            }
            {
              //-- local scope
              typeValidator6.setMaxLength(64);
            }
            {
              //-- local scope
              typeValidator6.setWhiteSpace("preserve");
            }
        }
        // With a fixed value, only the text "1.1" passes validation. That makes the 1 to 64 length
        // bounds redundant for a valid file, and a document with any other version is rejected.
        typeValidator6.setFixed("1.1");
        fieldValidator2.setValidator(typeValidator6);
        desc.setValidator(fieldValidator2);
        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.OvertoppingGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element );
        // The constructor reference lets the unmarshaller create a fresh
        // OvertoppingGeneralComplexType when it meets the general element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(  OvertoppingModuleComplexType::getGeneral,   OvertoppingModuleComplexType::setGeneral,  OvertoppingGeneralComplexType::new );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for general
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _overtoppingMethod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.types.OvertoppingMethodEnumStringType.class, "_overtoppingMethod", "overtoppingMethod", org.exolab.castor.xml.NodeType.Element );
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  OvertoppingModuleComplexType::getOvertoppingMethod,   OvertoppingModuleComplexType::setOvertoppingMethod);
                // The plain getter/setter handler is wrapped, so the element text is converted to
                // and from OvertoppingMethodEnumStringType values rather than stored as a raw
                // string.
                desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.OvertoppingMethodEnumStringType.class, handler));
                desc.setImmutable(true);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for overtoppingMethod
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _inputList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.OvertoppingFileComplexType.class, "_inputList", "input", org.exolab.castor.xml.NodeType.Element );
        // Each input element is appended through addInput. getInput supplies the whole list when
        // marshalling. minOccurs 1 below means at least one input element is required.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<OvertoppingModuleComplexType, nl.ixvodex.fews.castor.OvertoppingFileComplexType>(
                        OvertoppingModuleComplexType::getInput,
                        OvertoppingModuleComplexType::addInput,
                        OvertoppingFileComplexType::new);
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
                addFieldDescriptor(desc);

        //validation for input
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _outputList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.OvertoppingFileComplexType.class, "_outputList", "output", org.exolab.castor.xml.NodeType.Element );
        // Same list handling as input. At least one output element is required.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<OvertoppingModuleComplexType, nl.ixvodex.fews.castor.OvertoppingFileComplexType>(
                OvertoppingModuleComplexType::getOutput,
                OvertoppingModuleComplexType::addOutput,
                OvertoppingFileComplexType::new);
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
                addFieldDescriptor(desc);

        //validation for output
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _mappingsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.OvertoppingFileDataMappingsComplexType.class, "_mappingsList", "mappings", org.exolab.castor.xml.NodeType.Element );
        // Each mappings element is appended through addMappings. At least one is required.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<OvertoppingModuleComplexType, nl.ixvodex.fews.castor.OvertoppingFileDataMappingsComplexType>(
        OvertoppingModuleComplexType::getMappings,
        OvertoppingModuleComplexType::addMappings,
                OvertoppingFileDataMappingsComplexType::new);
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
                addFieldDescriptor(desc);

        //validation for mappings
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _coefficientsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.OvertoppingDataCoefficientMappingsComplexType.class, "_coefficientsList", "coefficients", org.exolab.castor.xml.NodeType.Element );
        // Only optional child: there is no setRequired and minOccurs is 0 below, so coefficients
        // may be left out entirely or repeated.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<OvertoppingModuleComplexType, nl.ixvodex.fews.castor.OvertoppingDataCoefficientMappingsComplexType>(
                        OvertoppingModuleComplexType::getCoefficients,
                    OvertoppingModuleComplexType::addCoefficients,
                OvertoppingDataCoefficientMappingsComplexType::new);
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
                addFieldDescriptor(desc);

        //validation for coefficients
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator2);

    } //-- nl.ixvodex.fews.castor.OvertoppingModuleComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.Returns the access mode specified for the
     * class descriptor.
     * @return the access mode specified for the class
     */
    @Override
    public AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.Returns the Class descriptor of the parent
     * class.
     * @return the extends Class.
     */
    @Override
    public ClassDescriptor getExtends() {
        // No parent descriptor, so every field of the type must be declared in this constructor.
        return null;
    }

    /**
     * Method getIdentity.Returns the identity field, null if this
     * class has no identity.
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this always returns null and the type has
        // no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.Returns the Java class for this element.
     * @return the class
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.OvertoppingModuleComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.Returns the namespace prefix to use
     * when marshaling as XML.
     * @return the namespace prefix
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is fixed here and null is returned.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.Returns the namespace URI used when
     * marshaling and unmarshaling as XML.
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.Returns a TypeValidator for this class
     * @return the TypeValidator for this class
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself acts as the type validator, applying the field validators attached
        // in the constructor.
        return this;
    }

    /**
     * Method getXMLName.Returns the XML Schema name used when
     * marshaling and unmarshaling as XML.
     * @return the name used when marshaling and unmarshaling as XML
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
