package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for the special value property. It maps one enum attribute and two
 * length-limited string elements.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class SpecialEntryValuePropertyComplexTypeDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpecialEntryValuePropertyComplexTypeDescriptor()
    {
        super();
        // This type has no parent. Both child elements also set the fews namespace on their own
        // descriptors.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SpecialEntryValuePropertyComplexType";

        // -- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        // -- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.types.SpecialValuePropertyTypeEnumStringType.class,
                "_type",
                "type",
                org.exolab.castor.xml.NodeType.Attribute);
        // The plain getter/setter pair handles the enum object. The wrapper below converts it to
        // and from its attribute text.
        org.exolab.castor.xml.XmlFieldGetterSetter typeHandler
                = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::getType,
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::setType);
        // The EnumFieldHandler turns the attribute string into the enum type on input, and the
        // enum back into a string on output.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
                nl.ixvodex.fews.castor.types.SpecialValuePropertyTypeEnumStringType.class,
                typeHandler));
        // Immutable means the field value is replaced as a whole, never changed in place.
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        // -- validation code for: _type
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum occurrence is set, so the type attribute may be absent.
        desc.setValidator(fieldValidator);
        // -- initialize element descriptors

        // -- _subLocationsTableSelectionColumnId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                String.class,
                "_subLocationsTableSelectionColumnId",
                "subLocationsTableSelectionColumnId",
                org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so each value read from XML replaces the field outright.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::getSubLocationsTableSelectionColumnId,
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::setSubLocationsTableSelectionColumnId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _subLocationsTableSelectionColumnId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 means an empty element fails validation.
            typeValidator.setMinLength(1);
            // Strings longer than 64 characters fail, so 64 passes and 65 fails.
            typeValidator.setMaxLength(64);
            // With whitespace preserved, spaces count toward the length, so " ab " is 4
            // characters.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        // -- _subLocationsTableValueColumnId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                String.class,
                "_subLocationsTableValueColumnId",
                "subLocationsTableValueColumnId",
                org.exolab.castor.xml.NodeType.Element);
        // Set up the same way as the selection column id, with the same limits.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::getSubLocationsTableValueColumnId,
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType::setSubLocationsTableValueColumnId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _subLocationsTableValueColumnId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty value column id fails validation.
            typeValidator.setMinLength(1);
            // The value column id is capped at 64 characters, counting preserved whitespace.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends ClassDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // This type extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // This class never assigns identity, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName()
    {
        return xmlName;
    }
}
