/*
 * Maps ModuleRunTimeComplexType onto the XML type of the same name in the PI namespace for Castor.
 * The constructor registers seven elements in sequence order: three required string identifiers,
 * two optional DateTimeComplexType times and two optional long durations. Each field gets a
 * handler made of method references on the bean, plus a FieldValidator holding any occurrence or
 * value rules. The duration handlers also take the bean's has and delete methods, so an absent
 * duration can be told apart from a stored 0.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModuleRunTimeComplexTypeDescriptor.
 */
@SuppressWarnings("UnusedAssignment")
public class ModuleRunTimeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Namespace declarations */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/PI";

    /** Schema declarations */
    private java.lang.String xmlName = "ModuleRunTimeComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ModuleRunTimeComplexTypeDescriptor() {
        super();
        // With a sequence compositor the elements are expected in the order they are registered
        // below, from mcId first to expectedRunningDuration last.
        this.setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // All three string identifiers are marked immutable, unlike the complex-typed and
        // primitive fields further down.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class,
                "_mcId",
                "mcId",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Only a getter and a setter are passed, with no constructor reference, unlike the
        // DateTimeComplexType fields below.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ModuleRunTimeComplexType::getMcId,
                ModuleRunTimeComplexType::setMcId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true), this bound is what makes mcId mandatory.
        fieldValidator.setMinOccurs(1);
        // Declared once and reused for the next two string fields, but each field gets a new
        // StringValidator instance, so changing one does not affect the others.
        org.exolab.castor.xml.validators.StringValidator elementValidator;
        elementValidator = new org.exolab.castor.xml.validators.StringValidator();
        // The value "preserve" keeps whitespace in the identifier as given, with no trimming or
        // collapsing.
        elementValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(elementValidator);

        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class,
                "_workflowId",
                "workflowId",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ModuleRunTimeComplexType::getWorkflowId,
                ModuleRunTimeComplexType::setWorkflowId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        elementValidator = new org.exolab.castor.xml.validators.StringValidator();
        elementValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(elementValidator);

        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class,
                "_moduleInstanceId",
                "moduleInstanceId",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ModuleRunTimeComplexType::getModuleInstanceId,
                ModuleRunTimeComplexType::setModuleInstanceId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        elementValidator = new org.exolab.castor.xml.validators.StringValidator();
        elementValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(elementValidator);

        desc.setValidator(fieldValidator);

        // Neither setRequired nor a minOccurs bound is set, so the start time is optional; the
        // constructor reference supplies new DateTimeComplexType objects.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                DateTimeComplexType.class,
                "_expectedStartTime",
                "expectedStartTime",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModuleRunTimeComplexType::getExpectedStartTime,
                ModuleRunTimeComplexType::setExpectedStartTime,
                DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        // An empty FieldValidator, with no occurrence bounds and no value validator for this
        // element.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // Built right after the previous validator is attached, with the same optional settings as
        // expectedStartTime.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                DateTimeComplexType.class,
                "_expectedCompletionTime",
                "expectedCompletionTime",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModuleRunTimeComplexType::getExpectedCompletionTime,
                ModuleRunTimeComplexType::setExpectedCompletionTime,
                DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // Long.TYPE is the primitive long class, matching the bean's long field rather than a Long
        // object.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.Long.TYPE,
                "_expectedPendingDuration",
                "expectedPendingDuration",
                org.exolab.castor.xml.NodeType.Element);
        // Getter, has, setter and delete are passed together: a fresh bean holding 0 with the flag
        // false counts as absent, while after setExpectedPendingDuration(0) the same 0 counts as
        // present.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ModuleRunTimeComplexType::getExpectedPendingDuration,
                ModuleRunTimeComplexType::hasExpectedPendingDuration,
                ModuleRunTimeComplexType::setExpectedPendingDuration,
                ModuleRunTimeComplexType::deleteExpectedPendingDuration);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.LongValidator typeValidator;
        // A LongValidator with no bounds configured, so this code places no range on the duration.
        typeValidator = new org.exolab.castor.xml.validators.LongValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        // Same optional-primitive pattern for the running duration, the last element of the
        // sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.Long.TYPE,
                "_expectedRunningDuration",
                "expectedRunningDuration",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ModuleRunTimeComplexType::getExpectedRunningDuration,
                ModuleRunTimeComplexType::hasExpectedRunningDuration,
                ModuleRunTimeComplexType::setExpectedRunningDuration,
                ModuleRunTimeComplexType::deleteExpectedRunningDuration);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A new LongValidator instance for this field, again without bounds.
        typeValidator = new org.exolab.castor.xml.validators.LongValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode(){
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends(){
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(){
        return identity;
    }

    /**
     * The bean served by this descriptor; the method references above must match its accessors.
     */
    public java.lang.Class getJavaClass(){
        return nl.ixvodex.fews.castor.pi.ModuleRunTimeComplexType.class;
    }

    public java.lang.String getNameSpacePrefix(){
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(){
        return nsURI;
    }

    /**
     * Returns the descriptor itself as the type validator; the sequence compositor and the field
     * validators above are the rules it holds.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(){
        return this;
    }

    /**
     * Set where the field is declared, unlike the choice descriptor, which leaves its XML name
     * null.
     */
    public java.lang.String getXMLName(){
        return xmlName;
    }
}
