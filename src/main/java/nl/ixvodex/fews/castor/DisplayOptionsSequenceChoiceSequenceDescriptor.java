/*
 * Describes to the Castor XML framework how a DisplayOptionsSequenceChoiceSequence maps to XML:
 * three String child elements in the fews namespace, read and written in a fixed sequence order.
 * The constructor builds one field descriptor per element, pairs each with a getter/setter handler
 * on the bean and a validator, and registers them on this descriptor in the order they must
 * appear. Castor then consults the overridden getters for the bound class, namespace and
 * validator. Only markerRotationParameterId is required; markerIcon and markerRotationOffset may
 * be absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayOptionsSequenceChoiceSequenceDescriptor.
 * 
 */
public class DisplayOptionsSequenceChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayOptionsSequenceChoiceSequenceDescriptor() {

        // desc is this descriptor, so every field descriptor below is registered on it. With the
        // sequence compositor, the order of the addFieldDescriptor calls is the element order
        // expected in XML, so reordering the blocks changes which documents are accepted.
        org.exolab.castor.xml.util.XMLClassDescriptorImpl desc = this;
        desc.setCompositorAsSequence();
        Object o = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _markerRotationParameterId
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequenceChoiceSequence::getMarkerRotationParameterId,
                DisplayOptionsSequenceChoiceSequence::setMarkerRotationParameterId);
        // Maps the property _markerRotationParameterId to a child element
        // markerRotationParameterId holding a String. It is immutable because a String value is
        // replaced whole rather than changed in place.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_markerRotationParameterId", "markerRotationParameterId", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, so a document without this element fails
        // validation; the other two fields set neither and are optional.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element markerRotationParameterId
            org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The preserve whitespace rule checks the text exactly as given, without trimming,
            // collapsing or replacing spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _markerIcon
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequenceChoiceSequence::getMarkerIcon,
                DisplayOptionsSequenceChoiceSequence::setMarkerIcon);
        // markerIcon follows the same pattern but has no setRequired or setMinOccurs, so the
        // element may be missing and the property then stays unset.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_markerIcon", "markerIcon", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element markerIcon
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _markerRotationOffset
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequenceChoiceSequence::getMarkerRotationOffset,
                DisplayOptionsSequenceChoiceSequence::setMarkerRotationOffset);
        // markerRotationOffset is held as a String, not a number, so its text gets no numeric
        // check; only the whitespace rule below applies.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_markerRotationOffset", "markerRotationOffset", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element markerRotationOffset
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()     {
        return null;
    }

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()     {
        // No parent class descriptor is declared, so all of the described class's fields come from
        // the constructor above.
        return null;
    }

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()     {
        return identity;
    }

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()     {
        // Binds this descriptor to DisplayOptionsSequenceChoiceSequence; the handler method
        // references above must belong to this same class.
        return nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()     {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()     {
        return nsURI;
    }

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()     {
        // The descriptor doubles as the type validator, so validating an instance runs the
        // per-field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()     {
        return xmlName;
    }

}
