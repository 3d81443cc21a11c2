package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class EventTypesComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class EventTypesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName = "EventTypesComplexType";

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public EventTypesComplexTypeDescriptor() {
        super();


        org.exolab.castor.xml.util.XMLFieldDescriptorImpl def = null;
        java.lang.Class<?> javaClass = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        
        // The content is declared a sequence of eventType elements, in document order.
        setCompositorAsSequence();

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        // - Initialize All Fields                                                            -
        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        //-- eventType
        def = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.archive.EventTypeComplexType.class, "_eventTypeList",
                "eventType", org.exolab.castor.xml.NodeType.Element);
        // getEventType resolves to the no-argument overload that returns the array. addEventType
        // appends each unmarshaled element, and EventTypeComplexType::new supplies a fresh
        // instance for every eventType element read.
        final XmlListFieldHandler eventTypeListHandler = new XmlListFieldHandler<EventTypesComplexType, EventTypeComplexType>(
                EventTypesComplexType::getEventType,
                EventTypesComplexType::addEventType, EventTypeComplexType::new);
        handler = eventTypeListHandler;
        def.setHandler(handler);
        def.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        def.setRequired(true);
        def.setMultivalued(true);
        addFieldDescriptor(def);
        
        //-- validation code for: eventType
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one eventType element is needed, so an empty list fails validation. No maximum
        // is set.
        fieldValidator.setMinOccurs(1);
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
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned here, so this always returns null.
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
        return nl.ixvodex.fews.castor.archive.EventTypesComplexType.class;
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
        // The descriptor serves as its own type validator, applying the eventType field validator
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
