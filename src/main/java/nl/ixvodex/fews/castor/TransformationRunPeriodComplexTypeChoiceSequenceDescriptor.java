package nl.ixvodex.fews.castor;

/**
 * Class TransformationRunPeriodComplexTypeChoiceSequenceDescriptor.
 */
public class TransformationRunPeriodComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationRunPeriodComplexTypeChoiceSequenceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        // Sequence compositor: relativePeriod comes first, then the members of the nested
        // sequence, in that order.
        setCompositorAsSequence();
        java.lang.Object store = null;
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence::getRelativePeriod,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence::setRelativePeriod,
            nl.ixvodex.fews.castor.RelativePeriodComplexType::new
        ));

        // relativePeriod is an ordinary element in the FEWS namespace, unlike the container field
        // that follows.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so an instance without relativePeriod fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _relativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // The placeholder name is never written. The container flag makes this field's members
        // appear inline after relativePeriod.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence.class, "_transformationRunPeriodComplexTypeChoiceSequenceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence::getTransformationRunPeriodComplexTypeChoiceSequenceSequence,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence::setTransformationRunPeriodComplexTypeChoiceSequenceSequence,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::new
        ));

        // The nested descriptor gives the layout of those inline elements.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequenceDescriptor());
        // Neither a required flag nor minOccurs is set, so the whole nested sequence may be
        // absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _transformationRunPeriodComplexTypeChoiceSequenceSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty field validator adds no occurrence limits, keeping the nested sequence
        // optional.
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceDescriptor()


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
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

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
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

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
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, applying the two field validators above.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
