/*
 * Describes to Castor's XML binding how a NevaSetPointComplexType maps to XML: a required id
 * attribute followed by a sequence of locationId, thresholdValueAction and thresholdValueClosure
 * elements. The constructor registers one field descriptor per field in that order, pairing each
 * XML name and node kind with accessor references on the bean and an occurrence validator. The
 * overriding getters report the bound class, namespace and XML name used while marshalling and
 * unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NevaSetPointComplexTypeDescriptor: id is an attribute, the other fields are elements.
 */
public class NevaSetPointComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NevaSetPointComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "NevaSetPointComplexType";
        // False marks this as a complex type description rather than a top-level element
        // definition.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both variables are reused per field; each validator is set after addFieldDescriptor on
        // the same descriptor object the variable still holds.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaSetPointComplexType::getId, NevaSetPointComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one makes the id attribute required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // The locationId element text is stored as a String through getLocationId and
        // setLocationId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaSetPointComplexType::getLocationId, NevaSetPointComplexType::setLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _locationId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // locationId is required as well, although it is an element rather than an attribute.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _thresholdValueAction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_thresholdValueAction", "thresholdValueAction", org.exolab.castor.xml.NodeType.Element);
        // A primitive double cannot be null, so the handler also takes hasThresholdValueAction to
        // tell an unset value from a stored one, for example never-set versus an explicit 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaSetPointComplexType::getThresholdValueAction, NevaSetPointComplexType::hasThresholdValueAction, NevaSetPointComplexType::setThresholdValueAction));
        // Elements are qualified with the type's namespace, which the id attribute is not given.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdValueAction
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum occurrence is set for this threshold, unlike id and locationId.
        desc.setValidator(fieldValidator);

        //-- _thresholdValueClosure
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_thresholdValueClosure", "thresholdValueClosure", org.exolab.castor.xml.NodeType.Element);
        // The closure threshold follows the same get, has and set pattern as the action threshold.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaSetPointComplexType::getThresholdValueClosure, NevaSetPointComplexType::hasThresholdValueClosure, NevaSetPointComplexType::setThresholdValueClosure));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdValueClosure
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.NevaSetPointComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to NevaSetPointComplexType, the class created when a set point is
        // unmarshalled.
        return nl.ixvodex.fews.castor.NevaSetPointComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    }

    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returning itself makes validation of a set point run the field validators attached in
        // the constructor.
        return this;
    }

    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    }

}
