package nl.ixvodex.fews.castor;

/**
 * Class GenerationRecessionMeanCoefficientSetFunctionsComplexTypeDescriptor.
 */
public class GenerationRecessionMeanCoefficientSetFunctionsComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexTypeDescriptor {

    /**
     * Neither nsPrefix nor identity is assigned. The prefix getter returns null, and getIdentity
     * uses the base descriptor's identity.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public GenerationRecessionMeanCoefficientSetFunctionsComplexTypeDescriptor() {
        super();
        // The base functions descriptor is linked, not merged, so the inherited elements stay
        // described there.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GenerationRecessionMeanCoefficientSetFunctionsComplexType";
        // Sequence order matters: duration, matchingPeriod, recessionFactor and then offset must
        // appear in this order, matching the addFieldDescriptor calls.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor desc = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl        desc3 = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _duration
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType.class, "_duration", "duration", org.exolab.castor.xml.NodeType.Element);     
        // A new TimeSpanFunctionsComplexType is created through the constructor reference when the
        // element is read.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetFunctionsComplexType::getDuration, GenerationRecessionMeanCoefficientSetFunctionsComplexType::setDuration, TimeSpanFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1: a missing duration fails validation.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _duration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
        //-- _matchingPeriod
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType.class, "_matchingPeriod", "matchingPeriod", org.exolab.castor.xml.NodeType.Element);     
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetFunctionsComplexType::getMatchingPeriod, GenerationRecessionMeanCoefficientSetFunctionsComplexType::setMatchingPeriod, TimeSpanFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required like duration; a missing matchingPeriod fails validation.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _matchingPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
        //-- _recessionFactor
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_recessionFactor", "recessionFactor", org.exolab.castor.xml.NodeType.Element);     
        // As a String, the value is replaced whole through the setter rather than filled in on an
        // existing instance.
        desc2.setImmutable(true);
        // A plain getter/setter handler is enough here, because null already means the factor is
        // absent.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GenerationRecessionMeanCoefficientSetFunctionsComplexType::getRecessionFactor, GenerationRecessionMeanCoefficientSetFunctionsComplexType::setRecessionFactor));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _recessionFactor
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The factor is required even though it is text, so an empty document section without it
        // fails validation.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace in the text is kept as written rather than collapsed before checking, so
            // the expression reaches the getter unchanged.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        //-- _offset
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType.class, "_offset", "offset", org.exolab.castor.xml.NodeType.Element);     
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GenerationRecessionMeanCoefficientSetFunctionsComplexType::getOffset, GenerationRecessionMeanCoefficientSetFunctionsComplexType::setOffset, RelativeTimeFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Optional: it has no required flag and no minOccurs, so offset may be omitted and then
        // stays null.
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        
        //-- validation code for: _offset
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);
    } //-- GenerationRecessionMeanCoefficientSetFunctionsComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType.class;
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
        // The descriptor acts as its own type validator, applying the field validators set up in
        // the constructor.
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
