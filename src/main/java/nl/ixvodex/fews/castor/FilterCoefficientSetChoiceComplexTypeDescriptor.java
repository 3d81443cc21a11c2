package nl.ixvodex.fews.castor;

/**
 * Class FilterCoefficientSetChoiceComplexTypeDescriptor.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FilterCoefficientSetChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "FilterCoefficientSetChoiceComplexType";

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    @SuppressWarnings("unchecked")
    //----------------/
    //- Constructors -/
    //----------------/

    public FilterCoefficientSetChoiceComplexTypeDescriptor() {
        super();
        // Choice compositor: the lowPass list and the gaussian list below are alternatives, so a
        // document uses one kind of coefficient set, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _lowPassList
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType.class, "_lowPassList", "lowPass", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through getLowPass, appends each unmarshalled element through
        // addLowPass, and creates a new element with the no-argument constructor.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType, nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType>(nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType::getLowPass, nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType::addLowPass, nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType::new);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setRequired(true);
        target.setMultivalued(true);
        addFieldDescriptor(target);

        // The validator is attached after addFieldDescriptor and still takes effect, because
        // target is the object already registered. With minOccurs 1, a chosen lowPass list needs
        // at least one entry.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);

        //-- _gaussianList
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterGaussianCoefficientSetComplexType.class, "_gaussianList", "gaussian", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType, nl.ixvodex.fews.castor.FilterGaussianCoefficientSetComplexType>(nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType::getGaussian, nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType::addGaussian, nl.ixvodex.fews.castor.FilterGaussianCoefficientSetComplexType::new);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setRequired(true);
        target.setMultivalued(true);
        addFieldDescriptor(target);

        // Same rule for the gaussian alternative: when chosen, at least one gaussian element.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: this type has no parent descriptor, so its fields are only the ones added in the
        // constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this always returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor validates instances itself, using the compositor and the field validators
        // set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }


}
