/*
 * Castor XML class descriptor for PRTFDisplayComplexType, built entirely in the constructor. It
 * sets the namespace and XML name on the base class, chooses a sequence compositor and registers
 * eight fields, all as elements. Three are single-valued strings (title, idMapId, scenarioIdMapId)
 * read and written through getter and setter references. Five are repeatable elements of complex
 * types, handled by list handlers that take the list getter, an add method and a constructor
 * reference. Only getAccessMode and getJavaClass are overridden; the namespace and XML name come
 * from the values stored here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PRTFDisplayComplexTypeDescriptor: the XML form of PRTFDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PRTFDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PRTFDisplayComplexTypeDescriptor() {
        super();
        // Stored on the base class instead of through overridden getters. Each field below repeats
        // the same namespace URI, so a namespace change must be made in every one of these places.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PRTFDisplayComplexType");
        // Sequence: the order of the addFieldDescriptor calls below, from title to outputVariable,
        // is the order in which the XML elements are expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PRTFDisplayComplexType::getTitle, PRTFDisplayComplexType::setTitle));
        // Immutable: the title String is replaced through setTitle, not changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The validator gets no bounds and setRequired is never called, so title is not marked
        // required; idMapId and scenarioIdMapId below follow the same pattern.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _idMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PRTFDisplayComplexType::getIdMapId, PRTFDisplayComplexType::setIdMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scenarioIdMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scenarioIdMapId", "scenarioIdMapId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PRTFDisplayComplexType::getScenarioIdMapId, PRTFDisplayComplexType::setScenarioIdMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _globalParameterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PRTFParameterComplexType.class, "_globalParameterList", "globalParameter", org.exolab.castor.xml.NodeType.Element);
        // The Java field name ends in List while the XML name is singular: each globalParameter
        // element is one entry. The handler reads the list with getGlobalParameter, appends with
        // addGlobalParameter and creates entries with the PRTFParameterComplexType constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PRTFDisplayComplexType, nl.ixvodex.fews.castor.PRTFParameterComplexType>(PRTFDisplayComplexType::getGlobalParameter, PRTFDisplayComplexType::addGlobalParameter, nl.ixvodex.fews.castor.PRTFParameterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so the element may repeat; the validator sets no minimum or maximum count.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // Uses the same element class as outputVariable below; only the XML name decides the list.
        // For example, two inputVariable elements and one outputVariable are routed to
        // addInputVariable twice and addOutputVariable once.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PRTFDisplayComplexType, nl.ixvodex.fews.castor.VariableComplexType>(PRTFDisplayComplexType::getInputVariable, PRTFDisplayComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _prtfGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PRTFGroupComplexType.class, "_prtfGroupList", "prtfGroup", org.exolab.castor.xml.NodeType.Element);
        // Same list pattern for prtfGroup entries, created with the PRTFGroupComplexType
        // constructor and appended through addPrtfGroup.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PRTFDisplayComplexType, nl.ixvodex.fews.castor.PRTFGroupComplexType>(PRTFDisplayComplexType::getPrtfGroup, PRTFDisplayComplexType::addPrtfGroup, nl.ixvodex.fews.castor.PRTFGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayOptionsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayOptionsComplexType.class, "_displayOptionsList", "displayOptions", org.exolab.castor.xml.NodeType.Element);
        // Also multivalued, so more than one displayOptions element is accepted, each appended
        // through addDisplayOptions.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PRTFDisplayComplexType, nl.ixvodex.fews.castor.DisplayOptionsComplexType>(PRTFDisplayComplexType::getDisplayOptions, PRTFDisplayComplexType::addDisplayOptions, nl.ixvodex.fews.castor.DisplayOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariableList", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Last in the sequence: outputVariable elements are expected after every displayOptions
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PRTFDisplayComplexType, nl.ixvodex.fews.castor.VariableComplexType>(PRTFDisplayComplexType::getOutputVariable, PRTFDisplayComplexType::addOutputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to PRTFDisplayComplexType, whose getters, setters and add methods
        // the handlers above call.
        return nl.ixvodex.fews.castor.PRTFDisplayComplexType.class;
    }
}
