package nl.ixvodex.fews.castor;

/**
 * Class TransformationFunctionComplexTypeChoiceDescriptor.
 */
public class TransformationFunctionComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TransformationFunctionComplexTypeChoiceDescriptor() {
        // Elements of this type live in the FEWS namespace. The three alternatives below either
        // repeat that namespace or are containers whose own members carry it.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: the validator expects exactly one of the three fields below to be set
        // on an instance, never a combination.
        setCompositorAsChoice();
        java.lang.Object store = null;
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FunctionChoiceGroup.class, "_functionChoiceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::getFunctionChoiceGroup,
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::setFunctionChoiceGroup,
            nl.ixvodex.fews.castor.FunctionChoiceGroup::new
        ));

        // The name "-error-if-this-is-used-" is only a placeholder. As a container, the group has
        // no element of its own, and its child elements are read and written directly inside this
        // element.
        desc.setContainer(true);
        // The nested descriptor supplies the group's element layout, because the container itself
        // has no element to describe.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.FunctionChoiceGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _functionChoiceGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 together with setRequired: when this branch of the choice is taken, the
        // function group must be present.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // Second alternative of the choice, using the same container pattern as the function
        // group.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup.class, "_rangeTransformationsSequenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::getRangeTransformationsSequenceGroup,
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::setRangeTransformationsSequenceGroup,
            nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup::new
        ));

        // Like the function group, this group contributes its members inline rather than under the
        // placeholder name.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RangeTransformationsSequenceGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rangeTransformationsSequenceGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Required once this branch is chosen, just like the first alternative.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // Third alternative: a list of periodTransformation elements. During unmarshalling each
        // one is appended through addPeriodTransformation.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType.class, "_periodTransformationList", "periodTransformation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice, nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType>(
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::getPeriodTransformation,
            nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::addPeriodTransformation,
            nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType::new
        ));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued with no maximum set, so any number of periodTransformation elements is
        // accepted.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _periodTransformationList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, choosing this branch requires at least one periodTransformation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoiceDescriptor()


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
        return nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice.class;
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
        // The descriptor acts as its own type validator, so validation runs the field validators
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
