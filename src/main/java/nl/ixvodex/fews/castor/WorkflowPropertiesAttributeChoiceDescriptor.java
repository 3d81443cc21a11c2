package nl.ixvodex.fews.castor;

/**
 * Class WorkflowPropertiesAttributeChoiceDescriptor.
 * 
 */
@SuppressWarnings("all")
public class WorkflowPropertiesAttributeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned once in the constructor and read back by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Local element name that Castor matches and writes for this class, paired with nsURI.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowPropertiesAttributeChoiceDescriptor() {
        // Lets the base descriptor initialise its field collections before addFieldDescriptor is
        // called below.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WorkflowPropertiesAttributeChoice";
        
        
        //-- set grouping compositor
        setCompositorAsChoice();
        // Each field gets a fresh FieldValidator, so reusing this one variable does not share
        // settings between fields.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        
        //-- initialize element descriptors
        
        //-- _locationAttribute
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationAttributePropertyComplexType.class, "_locationAttribute", "locationAttribute", org.exolab.castor.xml.NodeType.Element);
        // The getter and setter read and write the child on a WorkflowPropertiesAttributeChoice.
        // The constructor reference supplies a new LocationAttributePropertyComplexType when a
        // locationAttribute element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getLocationAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setLocationAttribute), (nl.ixvodex.fews.castor.LocationAttributePropertyComplexType::new)));
        // The child element must carry the same namespace as the enclosing element, or Castor will
        // not match it to this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required here applies inside the choice group, so it concerns the alternative that is
        // present rather than all six at once.
        desc.setRequired(true);
        // Single-valued, so the setter receives one object rather than a list.
        desc.setMultivalued(false);
        // Descriptors are registered in this order, which is the order Castor walks the six
        // alternatives.
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of 1 means a chosen locationAttribute element cannot be absent; no maximum
            // is set here.
            fieldValidator.setMinOccurs(1);
        }
        // The validator is attached after registration; this works because desc still refers to
        // the object already added.
        desc.setValidator(fieldValidator);
        //-- _loopLocationAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LoopLocationPropertyComplexType.class, "_loopLocationAttribute", "loopLocationAttribute", org.exolab.castor.xml.NodeType.Element);
        // Reassigning desc does not affect the locationAttribute descriptor, since that object is
        // already held by the base class.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getLoopLocationAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setLoopLocationAttribute), (nl.ixvodex.fews.castor.LoopLocationPropertyComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Registered second, after locationAttribute.
        addFieldDescriptor(desc);
        
        //-- validation code for: _loopLocationAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The same minimum of 1 as for locationAttribute, for the loop-location alternative.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _qualifierAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(QualifierAttributePropertyComplexType.class, "_qualifierAttribute", "qualifierAttribute", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference creates the QualifierAttributePropertyComplexType that the
        // setter receives during unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getQualifierAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setQualifierAttribute), (nl.ixvodex.fews.castor.QualifierAttributePropertyComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _qualifierAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _parameterAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ParameterAttributePropertyComplexType.class, "_parameterAttribute", "parameterAttribute", org.exolab.castor.xml.NodeType.Element);
        // Same pattern again: the getter and setter come from WorkflowPropertiesAttributeChoice
        // and the factory builds a ParameterAttributePropertyComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getParameterAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setParameterAttribute), (nl.ixvodex.fews.castor.ParameterAttributePropertyComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _parameterAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _moduleInstanceAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModuleInstanceAttributePropertyComplexType.class, "_moduleInstanceAttribute", "moduleInstanceAttribute", org.exolab.castor.xml.NodeType.Element);
        // Fifth alternative, handled through the moduleInstanceAttribute accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getModuleInstanceAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setModuleInstanceAttribute), (nl.ixvodex.fews.castor.ModuleInstanceAttributePropertyComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _moduleInstanceAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _activityModuleInstanceAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ActivityModuleInstancePropertyComplexType.class, "_activityModuleInstanceAttribute", "activityModuleInstanceAttribute", org.exolab.castor.xml.NodeType.Element);
        // The XML name "activityModuleInstanceAttribute" maps to
        // ActivityModuleInstancePropertyComplexType, not to a type named after the attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::getActivityModuleInstanceAttribute),(nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice::setActivityModuleInstanceAttribute), (nl.ixvodex.fews.castor.ActivityModuleInstancePropertyComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _activityModuleInstanceAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // Last registration, so the descriptor holds six element fields when construction
        // finishes.
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoiceDescriptor()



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
        // Null means no access mode is specified for this class.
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
        // No parent descriptor, so the six fields registered in the constructor are the full set
        // Castor uses for this class.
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
        // Always null here, because identity is never set.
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
        // Castor uses this class to resolve the method references in the handlers above, so the
        // two must stay in step.
        return nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no fixed prefix is requested when
        // marshalling.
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
        // Returns the URI set in the constructor, which matches the URI given to each field
        // descriptor.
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
        // The descriptor validates instances itself, checking the registered field descriptors and
        // their validators within the choice group.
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
        // Returns "WorkflowPropertiesAttributeChoice", the name set in the constructor.
        return xmlName;
    }

}
