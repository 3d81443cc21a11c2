/*
 * Describes to Castor how PreSelectAllTimeStepsComplexType maps to the XML element of the same
 * name in the fews namespace. The constructor registers two child elements, autoSelectTimeSteps
 * and then parameterId. Each one gets a handler built from the type's method references and a
 * validator. The getters below then give these settings to Castor's marshaller, unmarshaller and
 * validator. Fields are set once in the constructor and are only read afterwards.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PreSelectAllTimeStepsComplexTypeDescriptor.
 *
 */
public class PreSelectAllTimeStepsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PreSelectAllTimeStepsComplexTypeDescriptor() {
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "PreSelectAllTimeStepsComplexType";

        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, so reordering the addFieldDescriptor calls changes the expected element
        // order.
        setCompositorAsSequence();

        org.exolab.castor.mapping.FieldDescriptor[] desc = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDesc = null;
        org.exolab.castor.xml.FieldValidator fieldVal = null;

        fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_autoSelectTimeSteps", "autoSelectTimeSteps", org.exolab.castor.xml.NodeType.Element);
        // A boolean cannot be null, so presence is tracked separately: the handler gets the has
        // and delete methods alongside the getter and setter.
        fieldDesc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PreSelectAllTimeStepsComplexType::getAutoSelectTimeSteps, PreSelectAllTimeStepsComplexType::hasAutoSelectTimeSteps, PreSelectAllTimeStepsComplexType::setAutoSelectTimeSteps, PreSelectAllTimeStepsComplexType::deleteAutoSelectTimeSteps));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for autoSelectTimeSteps
        fieldVal = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldVal.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldVal);
        fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        fieldDesc.setImmutable(true);
        fieldDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PreSelectAllTimeStepsComplexType::getParameterId, PreSelectAllTimeStepsComplexType::setParameterId));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // parameterId is mandatory, and together with setMinOccurs(1) below, a document without
        // this element fails validation.
        fieldDesc.setRequired(true);
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for parameterId
        fieldVal = new org.exolab.castor.xml.FieldValidator();
        fieldVal.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters: an empty id is rejected, a 64-character id passes
            // and a 65-character id fails. Whitespace is kept as written, so padding counts toward
            // the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldVal.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldVal);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return PreSelectAllTimeStepsComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, checking each field through the
        // FieldValidator attached to it in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
