/*
 * Describes to the Castor XML framework how a RatingCurveEquationComplexType maps to the
 * RatingCurveEquationComplexType element. It registers flag (an int), lowerLevel and upperLevel
 * (floats), and a nested RatingCurveEquationComplexTypeChoice. That choice object is handled as a
 * container with its own descriptor, so its child elements appear directly inside this element.
 * The primitive fields use has and delete methods to track whether a value is present, and the
 * nested choice uses a handler that can create the object on demand.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeDescriptor.
 */
public class RatingCurveEquationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Unlike the choice-sequence descriptor, this type has its own element name, which
        // getXMLName returns.
        xmlName = "RatingCurveEquationComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _flag
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_flag", "flag", 
                org.exolab.castor.xml.NodeType.Element);
        // The int flag uses hasFlag and deleteFlag for presence, because zero cannot stand for an
        // absent value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexType::getFlag,
                RatingCurveEquationComplexType::hasFlag,
                RatingCurveEquationComplexType::setFlag,
                RatingCurveEquationComplexType::deleteFlag));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _lowerLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_lowerLevel", "lowerLevel", 
                org.exolab.castor.xml.NodeType.Element);
        // The lowerLevel float follows the same has, set and delete pattern as flag.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexType::getLowerLevel,
                RatingCurveEquationComplexType::hasLowerLevel,
                RatingCurveEquationComplexType::setLowerLevel,
                RatingCurveEquationComplexType::deleteLowerLevel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ratingCurveEquationComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice.class, "_ratingCurveEquationComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new
        // RatingCurveEquationComplexTypeChoice when unmarshalling reaches its elements and the
        // getter still returns nothing.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RatingCurveEquationComplexType::getRatingCurveEquationComplexTypeChoice, RatingCurveEquationComplexType::setRatingCurveEquationComplexTypeChoice,
                nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice::new));
        // As a container, the choice gets no wrapper element of its own, and its fields are read
        // and written directly inside this element.
        temp.setContainer(true);
        // Supplies the nested descriptor that Castor uses to map the choice's own fields.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _upperLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_upperLevel", "upperLevel", 
                org.exolab.castor.xml.NodeType.Element);
        // The upperLevel float uses the same presence-tracking handler as lowerLevel.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurveEquationComplexType::getUpperLevel,
                RatingCurveEquationComplexType::hasUpperLevel,
                RatingCurveEquationComplexType::setUpperLevel,
                RatingCurveEquationComplexType::deleteUpperLevel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RatingCurveEquationComplexTypeDescriptor()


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
        // identity is never assigned, so this returns null.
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
        return nl.ixvodex.fews.castor.RatingCurveEquationComplexType.class;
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
        // The descriptor validates its own fields through the registered field descriptors.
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
