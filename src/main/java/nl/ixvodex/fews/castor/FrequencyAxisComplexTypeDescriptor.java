package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.IntegerValidator;

/**
 * Class FrequencyAxisComplexTypeDescriptor.
 */
//CHECKSTYLE:OFF
@SuppressWarnings("unchecked")
public class FrequencyAxisComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FrequencyAxisComplexType";
    private XMLFieldDescriptor identity;

    /**
     * Default constructor.
     */
    public FrequencyAxisComplexTypeDescriptor() {
        super();
        // Sequence compositor: the expected child order is frequencyLow, frequencyHigh,
        // frequencyNumBins, the order in which the descriptors are added below.
        setCompositorAsSequence();
        FieldValidator fieldValidator;
        TypeValidator typeValidator;

        XMLFieldDescriptor desc = null;
        XMLFieldDescriptor[] members = null;
        XMLFieldDescriptor[] attrs = null;

        //----------------------------------/
        //- Fields                          -/
        //----------------------------------/

        //-- initialize element descriptors

        //-- _frequencyLow
        XMLFieldDescriptorImpl _desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_frequencyLow",
        "frequencyLow", NodeType.Element);
        // The required-primitive handler reads hasFrequencyLow to detect a missing value, since
        // the double field itself is never null.
        _desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(FrequencyAxisComplexType::getFrequencyLow,
                FrequencyAxisComplexType::hasFrequencyLow, FrequencyAxisComplexType::setFrequencyLow));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        // Required plus minOccurs 1: an axis without frequencyLow fails validation.
        fieldValidator.setMinOccurs(1);
        {
            //-- validator for frequencyLow
            typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- _frequencyHigh
        _desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_frequencyHigh",
        "frequencyHigh", NodeType.Element);
        _desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(FrequencyAxisComplexType::getFrequencyHigh,
                FrequencyAxisComplexType::hasFrequencyHigh, FrequencyAxisComplexType::setFrequencyHigh));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        // Same rule as frequencyLow: exactly one frequencyHigh element is needed.
        fieldValidator.setMinOccurs(1);
        {
            //-- validator for frequencyHigh
            typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- _frequencyNumBins
        _desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_frequencyNumBins",
        "frequencyNumBins", NodeType.Element);
        _desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(FrequencyAxisComplexType::getFrequencyNumBins,
                FrequencyAxisComplexType::hasFrequencyNumBins, FrequencyAxisComplexType::setFrequencyNumBins));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        // frequencyNumBins is required as well, so all three children must be present for the axis
        // to validate.
        fieldValidator.setMinOccurs(1);
        {
            //-- validator for frequencyNumBins
            typeValidator = new IntegerValidator();
            ((IntegerValidator) typeValidator).setMinInclusive(1);
            // The validator installed here enforces a minimum of 1 on frequencyNumBins: 0 fails
            // and 1 passes. The two frequency bounds get no such check.
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);
    }//-- nl.ixvodex.fews.castor.FrequencyAxisComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is specified for this class.
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: there is no parent descriptor, so all three fields are registered in this
        // constructor.
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FrequencyAxisComplexType.class;
    }//-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is fixed here.
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        // Must match the namespace URI set on each element descriptor above.
        return nsURI;
    }//-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator, so validation runs through the field
        // validators set up in the constructor.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // The XML name equals the Java class name, FrequencyAxisComplexType.
        return xmlName;
    }//-- java.lang.String getXMLName()

}
