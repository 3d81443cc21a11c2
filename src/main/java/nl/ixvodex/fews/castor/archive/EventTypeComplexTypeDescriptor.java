package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType;

/**
 * Class EventTypeComplexTypeDescriptor.
 */
public class EventTypeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    /**
     * Field xmlName.
     */
    private String xmlName = "EventTypeComplexType";

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/
    public EventTypeComplexTypeDescriptor() {
        super();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl def = null;
        java.lang.Class javaClass = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        
        // The content is declared a sequence, so the child elements are marshaled in the order
        // their descriptors are added below: dateType first, then historicalEvent.
        setCompositorAsSequence();

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        // - Initialize All Fields                                                            -
        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        //-- id
        def = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The String value is replaced through the setter rather than changed in place.
        def.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(EventTypeComplexType::getId, EventTypeComplexType::setId);
        def.setHandler(handler);
        // Together with minOccurs(1) below, this makes a missing id attribute a validation error.
        def.setRequired(true);
        addFieldDescriptor(def);
        
        //-- validation code for: id
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { /* local scope */
            // The id string must be 1 to 64 characters long. Whitespace is preserved, so leading
            // or trailing spaces count toward the length; " ab" is 3 characters.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        def.setValidator(fieldValidator);
        //-- name
        def = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        def.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(EventTypeComplexType::getName, EventTypeComplexType::setName);
        def.setHandler(handler);
        // No setRequired or minOccurs is set, so the name attribute may be absent. If it is
        // present, it must be at least 1 character long, with no upper limit.
        addFieldDescriptor(def);
        
        //-- validation code for: name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { /* local scope */
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        def.setValidator(fieldValidator);
        //-- dateType
        def = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ArchiveDataTypeSimpleType.class, "_dateTypeList", "dateType", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<EventTypeComplexType, nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType>(EventTypeComplexType::getDateType, EventTypeComplexType::addDateType);
        // The list handler is wrapped so that the text of each dateType element becomes an
        // ArchiveDataTypeSimpleType value before addDateType appends it.
        def.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ArchiveDataTypeSimpleType.class, handler));
        def.setImmutable(true);
        def.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        def.setRequired(true);
        def.setMultivalued(true);
        addFieldDescriptor(def);
        
        //-- validation code for: dateType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one dateType element is needed; no maximum is set, so any number above zero
        // passes.
        fieldValidator.setMinOccurs(1);
        def.setValidator(fieldValidator);
        //-- historicalEvent
        def = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_historicalEvent", "historicalEvent", org.exolab.castor.xml.NodeType.Element);
        // historicalEvent is a primitive boolean. The has/delete pair lets the handler tell an
        // unset value apart from false.
        def.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EventTypeComplexType::getHistoricalEvent, EventTypeComplexType::hasHistoricalEvent, EventTypeComplexType::setHistoricalEvent, EventTypeComplexType::deleteHistoricalEvent));
        def.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Single-valued, and no minOccurs is set, so the element is optional.
        def.setMultivalued(false);
        addFieldDescriptor(def);
        
        //-- validation code for: historicalEvent
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { /* local scope */
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        def.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/
    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null: the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.EventTypeComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, applying the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
