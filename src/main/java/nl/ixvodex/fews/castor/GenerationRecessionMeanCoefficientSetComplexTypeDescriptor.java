package nl.ixvodex.fews.castor;

/**
 * Class GenerationRecessionMeanCoefficientSetComplexTypeDescriptor.
 */
public class GenerationRecessionMeanCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    /**
     * nsPrefix and identity are never assigned here. The prefix getter therefore returns null, and
     * getIdentity always falls back to the base descriptor.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public GenerationRecessionMeanCoefficientSetComplexTypeDescriptor() {
        super();
        // Links to the base coefficient-set descriptor without copying its field descriptors into
        // this one. The inherited elements stay described by the parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GenerationRecessionMeanCoefficientSetComplexType";
        // Sequence compositor: the elements must appear in the order their descriptors are added
        // below (duration, matchingPeriod, recessionFactor, offset). Reordering the
        // addFieldDescriptor calls changes which XML is accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor desc = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl        desc3 = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _duration
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_duration", "duration", org.exolab.castor.xml.NodeType.Element);     
        // During unmarshalling, the constructor reference creates a fresh TimeSpanComplexType
        // before the element's content is read into it.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetComplexType::getDuration, GenerationRecessionMeanCoefficientSetComplexType::setDuration, TimeSpanComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired and minOccurs 1 together make a document without duration fail validation.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _duration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
        //-- _matchingPeriod
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_matchingPeriod", "matchingPeriod", org.exolab.castor.xml.NodeType.Element);     
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetComplexType::getMatchingPeriod, GenerationRecessionMeanCoefficientSetComplexType::setMatchingPeriod, TimeSpanComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rule as duration: a missing matchingPeriod is a validation failure.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _matchingPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
        //-- _recessionFactor
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_recessionFactor", "recessionFactor", org.exolab.castor.xml.NodeType.Element);     
        // This handler gets hasRecessionFactor so that presence is judged by the flag. The value
        // alone cannot show absence, because 0.0 is a valid double.
        desc2.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GenerationRecessionMeanCoefficientSetComplexType::getRecessionFactor, GenerationRecessionMeanCoefficientSetComplexType::hasRecessionFactor, GenerationRecessionMeanCoefficientSetComplexType::setRecessionFactor));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _recessionFactor
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
            // No minimum or maximum is set on this validator, so zero and negative factors are
            // accepted.
            org.exolab.castor.xml.validators.DoubleValidator recessionFactor_DO_2 = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(recessionFactor_DO_2);
        desc2.setValidator(fieldValidator);
        //-- _offset
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_offset", "offset", org.exolab.castor.xml.NodeType.Element);     
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetComplexType::getOffset, GenerationRecessionMeanCoefficientSetComplexType::setOffset, RelativeTimeComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not marked required and has no minOccurs, so offset may be left out. The field then
        // stays null.
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _offset
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);
    } //-- GenerationRecessionMeanCoefficientSetComplexTypeDescriptor()


    //------------------/
    //- Methods -/
    //------------------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends VALUE
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the inherited one if this
     * class has none of its own.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity==null ? super.getIdentity() : identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validate() on the object applies the
        // field validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
