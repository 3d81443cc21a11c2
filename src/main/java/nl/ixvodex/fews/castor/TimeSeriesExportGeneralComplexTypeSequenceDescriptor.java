package nl.ixvodex.fews.castor;

/**
 * Maps TimeSeriesExportGeneralComplexTypeSequence: an optional user followed by the required
 * password choice.
 */
@SuppressWarnings({ "all" })
public class TimeSeriesExportGeneralComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Field _nsPrefix.
     */
    private String _nsPrefix;
    
    /**
     * Field _nsURI.
     */
    private String _nsURI = "http://www.ixvodex.nl/fews";
    
    /**
     * Field _xmlName.
     */
    private String _xmlName;
    
    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeSequenceDescriptor() {
        super();
        // Sequence compositor: user comes before the password or encrypted password.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor targetDesc = null;
        java.lang.String fieldName;
        org.exolab.castor.xml.FieldValidator trivalidator;
        org.exolab.castor.xml.XMLFieldHandler fieldhandler = null;
        org.exolab.castor.xml.NodeType nodeType;
        
        //-- _user
        fieldName = "_user";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl userField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "user", nodeType);
        // user is optional; neither setRequired nor a minimum occurrence is set for it.
        userField.setImmutable( true );
        userField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeSequence::getUser,
                TimeSeriesExportGeneralComplexTypeSequence::setUser));
        userField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        userField.setMultivalued(false);
        addFieldDescriptor(userField);
        
        //-- validation code for: _user
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        userField.setValidator(trivalidator);
        
        //-- _timeSeriesExportGeneralComplexTypeSequenceChoice
        fieldName = "_timeSeriesExportGeneralComplexTypeSequenceChoice";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        // Placeholder name: as a container the choice has no element of its own, so this name
        // should never reach the XML.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl choiceField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice.class, fieldName, "-error-if-this-is-used-", nodeType);
        // The factory creates the choice object when the unmarshaller meets password or
        // encryptedPassword, and the setter stores it on the parent.
        choiceField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexTypeSequence::getTimeSeriesExportGeneralComplexTypeSequenceChoice,
                TimeSeriesExportGeneralComplexTypeSequence::setTimeSeriesExportGeneralComplexTypeSequenceChoice,
                nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice::new));
        // Container: password or encryptedPassword is read and written directly inside this type's
        // element, with no wrapper element.
        choiceField.setContainer(true);
        // Each descriptor builds its own nested choice descriptor, which defines the two password
        // elements.
        choiceField.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoiceDescriptor());
        choiceField.setRequired(true);
        choiceField.setMultivalued(false);
        addFieldDescriptor(choiceField);
        
        //-- validation code for: _timeSeriesExportGeneralComplexTypeSequenceChoice
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        // A sequence with neither password element fails validation.
        trivalidator.setMinOccurs(1);
        choiceField.setValidator(trivalidator);
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }
    
    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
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
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return _identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }
    
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own validator, applying the field rules set in the constructor.
        return this;
    }
    
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Always null, as _xmlName is never set.
        return _xmlName;
    }
    
}
