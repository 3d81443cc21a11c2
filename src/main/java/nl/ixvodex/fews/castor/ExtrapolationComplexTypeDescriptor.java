package nl.ixvodex.fews.castor;

/**
 * Class ExtrapolationComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class ExtrapolationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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
    private java.lang.String xmlName = "ExtrapolationComplexType";

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtrapolationComplexTypeDescriptor() {
        super();
        // Elements follow a fixed order: extrapolationSteps, then cleanUpProfile, as registered
        // below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        // One validator variable is reused for both fields; each field gets its own new instance.
        org.exolab.castor.xml.TypeValidator typeValidator;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize element descriptors

        //-- _extrapolationSteps
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_extrapolationSteps", "extrapolationSteps", org.exolab.castor.xml.NodeType.Element);
        // The has and delete methods are passed as well, so the handler can tell an unset value
        // from 0 and can reset it.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.ExtrapolationComplexType::getExtrapolationSteps, nl.ixvodex.fews.castor.ExtrapolationComplexType::hasExtrapolationSteps, nl.ixvodex.fews.castor.ExtrapolationComplexType::setExtrapolationSteps, nl.ixvodex.fews.castor.ExtrapolationComplexType::deleteExtrapolationSteps);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _extrapolationSteps
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // No minimum, maximum or fixed value is set here, so the check covers only the integer
            // type.
            typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        //-- _cleanUpProfile
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_cleanUpProfile", "cleanUpProfile", org.exolab.castor.xml.NodeType.Element);
        // This handler is optional like extrapolationSteps, so an unset flag is kept apart from
        // false.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.ExtrapolationComplexType::getCleanUpProfile, nl.ixvodex.fews.castor.ExtrapolationComplexType::hasCleanUpProfile, nl.ixvodex.fews.castor.ExtrapolationComplexType::setCleanUpProfile, nl.ixvodex.fews.castor.ExtrapolationComplexType::deleteCleanUpProfile);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _cleanUpProfile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // No constraint is set beyond the boolean type.
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return the extends classdescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExtrapolationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Unlike the sequence descriptors, this one carries its own XML name,
        // "ExtrapolationComplexType".
        return xmlName;
    }

}
