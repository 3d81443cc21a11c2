package nl.ixvodex.fews.castor;

/**
 * Class
 * TransformationRunPeriodComplexTypeChoiceSequenceSequenceDescriptor.
 */
public class TransformationRunPeriodComplexTypeChoiceSequenceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TransformationRunPeriodComplexTypeChoiceSequenceSequenceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        // Sequence compositor: cardinalTimeStep, extendStart and extendEnd are expected in this
        // order.
        setCompositorAsSequence();
        java.lang.Object store = null;
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_cardinalTimeStep", "cardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::getCardinalTimeStep,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::setCardinalTimeStep,
            nl.ixvodex.fews.castor.TimeStepComplexType::new
        ));

        // No required flag and no minOccurs are set, so cardinalTimeStep may be omitted.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _cardinalTimeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_extendStart", "extendStart", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null. The handler therefore uses hasExtendStart to decide
        // presence and deleteExtendStart to reset it.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::getExtendStart,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::hasExtendStart,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::setExtendStart,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::deleteExtendStart
        ));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _extendStart
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks the value as an XML boolean.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_extendEnd", "extendEnd", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as extendStart, driven by the extendEnd presence flag.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::getExtendEnd,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::hasExtendEnd,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::setExtendEnd,
            nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence::deleteExtendEnd
        ));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _extendEnd
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks the value as an XML boolean.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequenceDescriptor()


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
        return nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence.class;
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
        // The descriptor acts as its own type validator, applying the three field validators
        // registered in the constructor.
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
