/*
 * Describes to Castor how RatingCurveEquationComplexTypeChoiceSequence2 maps to XML. The
 * constructor registers the repeatable coefficient element and four string elements in the fixed
 * namespace. Each one is bound to the class's own accessor method references. Castor's marshaller
 * and unmarshaller read these field descriptors to move values between the object and XML. The
 * getters report the namespace, the Java class and the remaining settings.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoiceSequence2Descriptor.
 */
public class RatingCurveEquationComplexTypeChoiceSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned in the constructor and returned by getNameSpaceURI; the same URI is also set on
     * every field descriptor.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in the constructor, so getXMLName returns null for this descriptor.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity reports that this class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoiceSequence2Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the registered fields as a choice group, so Castor's validation treats them as
        // alternatives rather than as an ordered sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Stays null for the string fields; only the coefficient list gets a validator below.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _coefficientList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType.class, "_coefficientList", "coefficient", 
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the collection through getCoefficient and appends through
        // addCoefficient. When unmarshalling, it builds each coefficient element with the no-arg
        // constructor before adding it. Because addCoefficient appends to an ArrayList, the
        // coefficients keep their document order.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RatingCurveEquationComplexTypeChoiceSequence2, nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType>(RatingCurveEquationComplexTypeChoiceSequence2::getCoefficient, RatingCurveEquationComplexTypeChoiceSequence2::addCoefficient,
                nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // True because the coefficient element may repeat; each occurrence becomes one list entry.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _coefficientList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero minimum means the coefficient list may be empty. No maximum is set here.
        fieldValidator.setMinOccurs(0);
        // Must run before temp is reassigned to the next field, or the validator would attach to
        // the wrong descriptor.
        temp.setValidator(fieldValidator);

        //-- _inputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariable", "inputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain getter/setter with no presence flag, so a missing inputVariable element leaves the
        // field null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence2::getInputVariable, RatingCurveEquationComplexTypeChoiceSequence2::setInputVariable));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _reverseEquationInputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reverseEquationInputVariable", "reverseEquationInputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence2::getReverseEquationInputVariable, RatingCurveEquationComplexTypeChoiceSequence2::setReverseEquationInputVariable));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _reverseUserDefinedEquation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reverseUserDefinedEquation", "reverseUserDefinedEquation", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence2::getReverseUserDefinedEquation, RatingCurveEquationComplexTypeChoiceSequence2::setReverseUserDefinedEquation));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _userDefinedEquation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedEquation", "userDefinedEquation", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence2::getUserDefinedEquation, RatingCurveEquationComplexTypeChoiceSequence2::setUserDefinedEquation));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RatingCurveEquationComplexTypeChoiceSequence2Descriptor()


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
        // Null means no access mode is specified for this class.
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
        // Binds this descriptor to the Sequence2 bean, whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2.class;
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
        // The descriptor validates its own class using the field validators registered in the
        // constructor.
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
