package nl.ixvodex.fews.castor;

/**
 * Class WorkflowPropertiesComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class WorkflowPropertiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * This is never assigned here, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowPropertiesComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Under the sequence compositor set next, the order of the addFieldDescriptor calls gives
        // the element order: description, then the properties choices, then the attribute choices.
        // Reordering the calls changes the expected document layout.
        xmlName = "WorkflowPropertiesComplexType";
        
        
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.validators.StringValidator typeValidator = null;
        
        //-- initialize element descriptors
        
        //-- _description
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // A String is replaced whole on each value rather than filled in field by field.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::getDescription),(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::setDescription)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call is made here, so description may be absent and stay null.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _description
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Under "preserve", description text keeps its spaces and line breaks exactly as written.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _propertiesChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PropertiesChoice.class, "_propertiesChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Marshalling reads the whole array through the getter, while unmarshalling appends one
        // item at a time through the single-argument add.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.WorkflowPropertiesComplexType, PropertiesChoice>((nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::getPropertiesChoice),(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::addPropertiesChoice), (nl.ixvodex.fews.castor.PropertiesChoice::new)));
        // As a container, this field writes no wrapper element of its own; its items appear
        // inline, so the placeholder XML name is never emitted.
        desc.setContainer(true);
        // The item descriptor is given explicitly so each inline item is matched through the
        // choice rules of PropertiesChoice.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.PropertiesChoiceDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _propertiesChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of zero means the list may be empty.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _workflowPropertiesAttributeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WorkflowPropertiesAttributeChoice.class, "_workflowPropertiesAttributeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.WorkflowPropertiesComplexType, WorkflowPropertiesAttributeChoice>((nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::getWorkflowPropertiesAttributeChoice),(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::addWorkflowPropertiesAttributeChoice), (nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::new)));
        desc.setContainer(true);
        // Each item here is one of the six alternatives declared in
        // WorkflowPropertiesAttributeChoiceDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoiceDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _workflowPropertiesAttributeChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.WorkflowPropertiesComplexTypeDescriptor()



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.WorkflowPropertiesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates the sequence and the per-field rules itself.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
