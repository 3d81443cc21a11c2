package nl.ixvodex.fews.castor;

/**
 * Class ActivityComplexTypeChoiceDescriptor.
 * 
 */
@SuppressWarnings("all")
public class ActivityComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivityComplexTypeChoiceDescriptor() {
        super();
        // Only the namespace is set; xmlName and nsPrefix stay null, so getXMLName returns null
        // because this choice group has no element of its own.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp;

        // Choice compositor: the three field descriptors below are alternatives, and one of them
        // is expected per instance.
        setCompositorAsChoice();
        org.exolab.castor.xml.FieldValidator  fieldValidator;
        //-- _activityComplexTypeChoiceSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence.class, "_activityComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument lets unmarshalling create the nested
        // ActivityComplexTypeChoiceSequence before filling it.
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ActivityComplexTypeChoice::getActivityComplexTypeChoiceSequence, ActivityComplexTypeChoice::setActivityComplexTypeChoiceSequence, ActivityComplexTypeChoiceSequence::new)
        );
        // A container field has no element of its own; the sequence's child elements appear
        // directly inside the parent, which is why the XML name passed above must never be used.
        temp.setContainer(true);
        // The sequence's child fields are described by their own descriptor, so the rules for them
        // live there, not here.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequenceDescriptor());
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _activityComplexTypeChoiceSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _workflowId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoice::getWorkflowId, ActivityComplexTypeChoice::setWorkflowId)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _workflowId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            // workflowId must be 1 to 64 characters. With whitespace preserved, spaces count and
            // are not trimmed: " a " is 3 characters and passes, "" fails.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _predefinedActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.types.PredefinedActivity.class, "_predefinedActivity", "predefinedActivity", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoice::getPredefinedActivity, ActivityComplexTypeChoice::setPredefinedActivity);
        // EnumFieldHandler converts between the PredefinedActivity value and its XML text around
        // the plain getter and setter.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PredefinedActivity.class, handler));
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _predefinedActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null: no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value
     */
    @Override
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
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this always returns null: instances have no identity
        // field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ActivityComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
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
    @Override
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
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, applying the field validators set up in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
