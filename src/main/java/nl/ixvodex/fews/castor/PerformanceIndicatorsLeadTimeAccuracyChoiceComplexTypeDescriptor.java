package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorsLeadTimeAccuracyChoiceComplexTypeDescriptor.
 */
public class PerformanceIndicatorsLeadTimeAccuracyChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Only nsURI is assigned in the constructor. nsPrefix is never assigned, so getNameSpacePrefix
     * returns null.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned, so getIdentity returns null and this class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyChoiceComplexTypeDescriptor() {
        super();
        // The same namespace string is set on each field descriptor below. A change here has to be
        // matched there.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        // The compositor call that follows marks the element fields added after it as alternatives
        // of one choice, not a sequence.
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- set grouping compositor
        setCompositorAsChoice();
        //-- initialize element descriptors

        //-- _bias
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PerformanceIndicatorsLeadTimeAccuracyComplexType.class, "_bias", "bias", org.exolab.castor.xml.NodeType.Element);
        // Reads and writes the field through the getter and setter. The constructor reference
        // supplies a new PerformanceIndicatorsLeadTimeAccuracyComplexType when a bias element is
        // unmarshalled.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType::getBias, PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType::setBias, PerformanceIndicatorsLeadTimeAccuracyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each alternative is marked required, with minOccurs 1 below, although under the choice
        // compositor only one of the two appears.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _bias
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // desc still refers to the object already passed to addFieldDescriptor, so attaching the
        // validator after adding it still takes effect.
        desc.setValidator(fieldValidator);
        //-- _rootMeanSquareError
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PerformanceIndicatorsLeadTimeAccuracyComplexType.class, "_rootMeanSquareError", "rootMeanSquareError", org.exolab.castor.xml.NodeType.Element);
        // Same target type as bias; the XML names bias and rootMeanSquareError are what tell the
        // two alternatives apart.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType::getRootMeanSquareError, PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType::setRootMeanSquareError, PerformanceIndicatorsLeadTimeAccuracyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rootMeanSquareError
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // As for bias, the validator is attached to the descriptor object already added.
        desc.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode to Castor's default.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so no inherited fields are mapped for this class.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so validating the object runs the field
        // validators set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
