/*
 * Describes to the Castor XML framework how a RatingCurveEquationComplexTypeChoiceSequence maps to
 * XML. The constructor registers one field descriptor for each of the child elements a, b and c
 * (primitive doubles) and equation (an enum), all in the same namespace. Each descriptor gets a
 * handler built from the bean's method references, and Castor calls that handler to read and write
 * values while marshalling and unmarshalling. The getters supply class-level metadata.
 * getValidator returns the descriptor itself, so validation uses the field descriptors and the
 * choice compositor set here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoiceSequenceDescriptor.
 */
public class RatingCurveEquationComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor, and it matches the namespace given to each field descriptor.
     */
    private java.lang.String nsURI;

    /**
     * Not assigned anywhere in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity reports that there is no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoiceSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Makes the registered fields a choice compositor, so Castor validation accepts only one
        // of them carrying a value.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _a
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_a", "a", 
                org.exolab.castor.xml.NodeType.Element);
        // A double cannot be null, so presence is passed separately: hasA reports whether a value
        // is set and deleteA clears it, next to the plain getter and setter.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence::getA,
                RatingCurveEquationComplexTypeChoiceSequence::hasA,
                RatingCurveEquationComplexTypeChoiceSequence::setA,
                RatingCurveEquationComplexTypeChoiceSequence::deleteA));
        // Each element must be in this namespace to match the field when unmarshalling.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one a element maps to this field.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _b
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_b", "b", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence::getB,
                RatingCurveEquationComplexTypeChoiceSequence::hasB,
                RatingCurveEquationComplexTypeChoiceSequence::setB,
                RatingCurveEquationComplexTypeChoiceSequence::deleteB));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _c
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_c", "c", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence::getC,
                RatingCurveEquationComplexTypeChoiceSequence::hasC,
                RatingCurveEquationComplexTypeChoiceSequence::setC,
                RatingCurveEquationComplexTypeChoiceSequence::deleteC));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _equation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.EquationEnumStringType.class, "_equation", "equation", 
                org.exolab.castor.xml.NodeType.Element);
        // This is a plain getter and setter pair for the enum field, and it is not attached to the
        // descriptor directly.
        org.exolab.castor.xml.XmlFieldGetterSetter equationHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurveEquationComplexTypeChoiceSequence::getEquation, RatingCurveEquationComplexTypeChoiceSequence::setEquation);
        // The EnumFieldHandler wraps the plain pair to convert between the element's text and an
        // EquationEnumStringType value.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.EquationEnumStringType.class, equationHandler));
        // Immutable: Castor replaces the enum value through the setter rather than changing the
        // existing object.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RatingCurveEquationComplexTypeChoiceSequenceDescriptor()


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
        // No access mode is specified for this class.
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
        return nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence.class;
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
        // The descriptor serves as its own TypeValidator, checking values against the field
        // validators and the compositor.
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
