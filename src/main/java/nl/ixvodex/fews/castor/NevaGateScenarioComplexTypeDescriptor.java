/*
 * Describes to Castor's XML binding how a NevaGateScenarioComplexType object maps to XML: a
 * required id attribute, then a sequence of one scenarioType element and any number of action
 * elements. The constructor builds one field descriptor per field. Each descriptor pairs an XML
 * name and node kind with a handler built from the bean's accessors, plus a validator that sets
 * how often the field may occur. The overriding getters then report the bound class, namespace and
 * XML name, so marshalling and unmarshalling can find this description.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NevaGateScenarioComplexTypeDescriptor: id is an attribute, the other fields are elements.
 */
public class NevaGateScenarioComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NevaGateScenarioComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "NevaGateScenarioComplexType";
        // False marks this as the description of a complex type rather than a top-level element
        // definition, as isElementDefinition reports.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both variables are reused for every field; a validator is attached after
        // addFieldDescriptor, which works because the variable still refers to the added
        // descriptor until the next field replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id is read and written only through getId and setId, so renaming those bean methods
        // breaks this binding.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateScenarioComplexType::getId, NevaGateScenarioComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one makes the id attribute required when a scenario is validated.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _scenarioType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType.class, "_scenarioType", "scenarioType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts between the scenarioType element text and a
        // NevaGateStateTypeStringType value stored through the getter and setter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateScenarioComplexType::getScenarioType, NevaGateScenarioComplexType::setScenarioType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _scenarioType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _actionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NevaGateActionComplexType.class, "_actionList", "action", org.exolab.castor.xml.NodeType.Element);
        // The list handler collects action elements through getAction and addAction, and the
        // constructor reference lets it create a new NevaGateActionComplexType for each action
        // read.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NevaGateScenarioComplexType, nl.ixvodex.fews.castor.NevaGateActionComplexType>(NevaGateScenarioComplexType::getAction, NevaGateScenarioComplexType::addAction, nl.ixvodex.fews.castor.NevaGateActionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _actionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero makes the list optional, so a scenario with no action elements passes validation.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.NevaGateScenarioComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NevaGateScenarioComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    }

    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own type validator, so validating a scenario runs the field
        // validators attached in the constructor.
        return this;
    }

    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    }

}
