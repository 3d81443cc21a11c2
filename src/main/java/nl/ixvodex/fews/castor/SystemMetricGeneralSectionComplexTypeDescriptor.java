/*
 * Describes to Castor how SystemMetricGeneralSectionComplexType maps to the XML element named by
 * xmlName, in the namespace held by nsURI. The constructor builds one field descriptor for each
 * child element: locationId, synchLevel and expiryTime. Each one pairs the element name with
 * getter and setter references on the bound class and with a FieldValidator that holds the schema
 * limits. The getters at the end answer Castor's lookups for the bound class, the names and the
 * validator, so marshalling, unmarshalling and validate() on the bound class all read the rules
 * set up here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemMetricGeneralSectionComplexTypeDescriptor.
 */
public class SystemMetricGeneralSectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Nothing here assigns this, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "SystemMetricGeneralSectionComplexType";

    // field descriptors

    /** Identity field, null if class has no identity. */
    @SuppressWarnings("unused")
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SystemMetricGeneralSectionComplexTypeDescriptor() {
        super();
        // Marks the children as a sequence, so the order of the addFieldDescriptor calls below
        // (locationId, then synchLevel, then expiryTime) is the element order.
        setCompositorAsSequence();

        org.exolab.castor.xml.FieldValidator      fieldValidator;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor;
        org.exolab.castor.xml.FieldValidator      _fv;

        //-- initialize element descriptors

        //-- _locationId
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setImmutable(true);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemMetricGeneralSectionComplexType::getLocationId, SystemMetricGeneralSectionComplexType::setLocationId));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, with minOccurs 1 set below: an instance whose locationId is null fails
        // validate(), and isValid then returns false.
        _fieldDescriptor.setRequired(true);
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _locationId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters: an empty string fails, a 64-character id passes
            // and a 65-character id fails; with preserve, surrounding spaces are kept and count
            // toward the length.
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        _fieldDescriptor.setValidator(fieldValidator);
        //-- _synchLevel
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_synchLevel", "synchLevel", org.exolab.castor.xml.NodeType.Element);
        // No setRequired and no minOccurs are set for synchLevel, so it may be absent, and its
        // StringValidator sets only whitespace preservation, with no length limits.
        _fieldDescriptor.setImmutable(true);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemMetricGeneralSectionComplexType::getSynchLevel, SystemMetricGeneralSectionComplexType::setSynchLevel));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _synchLevel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        _fieldDescriptor.setValidator(fieldValidator);
        //-- _expiryTime
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_expiryTime", "expiryTime", org.exolab.castor.xml.NodeType.Element);
        // This handler also takes the CalendarTimeSpanComplexType constructor, which supplies a
        // fresh object when unmarshalling reaches an expiryTime element.
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMetricGeneralSectionComplexType::getExpiryTime, SystemMetricGeneralSectionComplexType::setExpiryTime,CalendarTimeSpanComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _expiryTime
        _fv = new org.exolab.castor.xml.FieldValidator();
        // An empty FieldValidator adds no occurrence or value limits, so expiryTime may be
        // omitted.
        _fieldDescriptor.setValidator(_fv);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns the descriptor itself, which XMLClassDescriptorImpl lets act as a TypeValidator,
        // so validating an instance applies the field validators configured in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
