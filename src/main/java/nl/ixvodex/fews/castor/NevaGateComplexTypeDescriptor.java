package nl.ixvodex.fews.castor;

/**
 * Class NevaGateComplexTypeDescriptor: id is an attribute, the other fields are elements.
 */
public class NevaGateComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public NevaGateComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "NevaGateComplexType";
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // desc and fieldValidator are reassigned for each field, and each validator is attached
        // after addFieldDescriptor has registered its descriptor. The order of element descriptors
        // added here is the order the sequence expects in the XML.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike every element below, the id descriptor gets no setNameSpaceURI call, so it
        // carries no namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateComplexType::getId, NevaGateComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes id mandatory: a gate without it fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateComplexType::getLocationId, NevaGateComplexType::setLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _locationId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // locationId is also required; it is the only element of this type with a minimum set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _initialServiceState
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_initialServiceState", "initialServiceState", org.exolab.castor.xml.NodeType.Element);
        // initialServiceState is a primitive boolean, and its handler is given a has-method and a
        // delete-method besides the getter and setter. It is the only field here that is given a
        // delete-method.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NevaGateComplexType::getInitialServiceState, NevaGateComplexType::hasInitialServiceState, NevaGateComplexType::setInitialServiceState, NevaGateComplexType::deleteInitialServiceState));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _initialServiceState
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _closingTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_closingTime", "closingTime", org.exolab.castor.xml.NodeType.Element);
        // The six double elements from closingTime to maximumGradient use the required handler. It
        // takes a has-method next to the getter and setter but, unlike initialServiceState, no
        // delete-method.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getClosingTime, NevaGateComplexType::hasClosingTime, NevaGateComplexType::setClosingTime));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _closingTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs is set here; among all fields, only id and locationId carry a minimum.
        desc.setValidator(fieldValidator);

        //-- _openingTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_openingTime", "openingTime", org.exolab.castor.xml.NodeType.Element);
        // openingTime follows closingTime in the sequence, so the XML must list them in that
        // order.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getOpeningTime, NevaGateComplexType::hasOpeningTime, NevaGateComplexType::setOpeningTime));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _openingTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _valueWhenClosed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_valueWhenClosed", "valueWhenClosed", org.exolab.castor.xml.NodeType.Element);
        // valueWhenClosed and valueWhenOpen follow the same required-handler pattern as the two
        // time fields above.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getValueWhenClosed, NevaGateComplexType::hasValueWhenClosed, NevaGateComplexType::setValueWhenClosed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _valueWhenClosed
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _valueWhenOpen
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_valueWhenOpen", "valueWhenOpen", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getValueWhenOpen, NevaGateComplexType::hasValueWhenOpen, NevaGateComplexType::setValueWhenOpen));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _valueWhenOpen
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _minimumGradient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_minimumGradient", "minimumGradient", org.exolab.castor.xml.NodeType.Element);
        // minimumGradient precedes maximumGradient in the sequence, and both are the last elements
        // this type expects.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getMinimumGradient, NevaGateComplexType::hasMinimumGradient, NevaGateComplexType::setMinimumGradient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _minimumGradient
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _maximumGradient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_maximumGradient", "maximumGradient", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NevaGateComplexType::getMaximumGradient, NevaGateComplexType::hasMaximumGradient, NevaGateComplexType::setMaximumGradient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maximumGradient
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.NevaGateComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is supplied; this returns null.
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned, so this returns null and the id field is not reported as
        // the identity.
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Returns the bound class directly, matching the type of the method references used in the
        // constructor.
        return nl.ixvodex.fews.castor.NevaGateComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no prefix is reported.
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
        // Validation runs through this descriptor, applying the minOccurs rules on id and
        // locationId set in the constructor.
        return this;
    }

    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    public boolean isElementDefinition(
    ) {
        // Reports the false value set in the constructor.
        return _elementDefinition;
    }

}
