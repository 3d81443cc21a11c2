/*
 * Tells Castor how WebServicesComplexType maps to XML: an element named WebServicesComplexType in
 * one fixed namespace whose nine child elements appear as a sequence. The constructor builds one
 * field descriptor per child, each bound to the bean through getter, setter and constructor
 * references, and each given a field validator. The getters below report the class-level settings
 * that Castor reads while marshaling, unmarshaling and validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;

/**
 * Class WebServicesComplexTypeDescriptor.
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class WebServicesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // Builds every field descriptor up front, so each descriptor instance is complete as soon as
    // construction ends.
    public WebServicesComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order; moving a block changes the expected order of the children.
        setCompositorAsSequence();
        xmlName = "WebServicesComplexType";
        // Assigned before any field descriptor is made, because each child descriptor copies this
        // URI and would otherwise get null.
        nsURI = "http://www.ixvodex.nl/fews";
        // These three locals are reused for each child in turn; each block overwrites them, so a
        // block only sees its own descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        // -- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WebServicesGeneralComplexType.class, "_general", "general", NodeType.Element);
        // The handler reads and writes the bean through method references, and also gets the child
        // type's constructor reference, so no reflection on the field name is needed.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getGeneral, WebServicesComplexType::setGeneral,
            WebServicesGeneralComplexType::new);
        desc.setHandler(handler);
        // Child elements are qualified with the same namespace as the parent element.
        desc.setNameSpaceURI(nsURI);
        // Single-valued: at most one general element maps to the field, and a later setGeneral
        // call replaces the earlier value.
        desc.setMultivalued(false);
        // Registering the descriptor fixes this child's place in the sequence; it comes first.
        addFieldDescriptor(desc);

        // -- validation code for: _general
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor, which still works because desc is
        // the same object that was registered.
        desc.setValidator(fieldValidator);
        // -- _piRestService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PiRestServiceComplexType.class, "_piRestService", "piRestService", NodeType.Element);
        // Same wiring as for general; getter and setter must belong to the same property, or
        // values would land in the wrong field.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getPiRestService, WebServicesComplexType::setPiRestService,
            PiRestServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _piRestService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator here.
        desc.setValidator(fieldValidator);
        // -- _wmsService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WmsServiceComplexType.class, "_wmsService", "wmsService", NodeType.Element);
        // Third child of the sequence, bound to the wmsService property.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getWmsService, WebServicesComplexType::setWmsService,
            WmsServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _wmsService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _wfsService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WfsServiceComplexType.class, "_wfsService", "wfsService", NodeType.Element);
        // Fourth child, bound to the wfsService property.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getWfsService, WebServicesComplexType::setWfsService,
            WfsServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _wfsService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _ssdService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SsdServiceComplexType.class, "_ssdService", "ssdService", NodeType.Element);
        // Fifth child, bound to the ssdService property.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getSsdService, WebServicesComplexType::setSsdService,
            SsdServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _ssdService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _waterMlService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WaterMlComplexType.class, "_waterMlService", "waterMlService", NodeType.Element);
        // The XML name waterMlService and the type WaterMlComplexType differ in form from the
        // other children, so renaming one does not rename the other.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getWaterMlService, WebServicesComplexType::setWaterMlService,
            WaterMlComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _waterMlService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _digitalDeltaService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DigitalDeltaServiceComplexType.class, "_digitalDeltaService", "digitalDeltaService",
            NodeType.Element);
        // Seventh child; the descriptor line above wraps only for length.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getDigitalDeltaService, WebServicesComplexType::setDigitalDeltaService,
            DigitalDeltaServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _digitalDeltaService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _operatingRequestService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OperatingRequestServiceComplexType.class, "_operatingRequestService", "operatingRequestService",
            NodeType.Element);
        // Eighth child, bound to the operatingRequestService property.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getOperatingRequestService, WebServicesComplexType::setOperatingRequestService,
            OperatingRequestServiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _operatingRequestService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _webOperatorClientConfiguration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WebOperatorClientConfigurationComplexType.class, "_webOperatorClientConfiguration",
            "webOperatorClientConfiguration", NodeType.Element);
        // Last child of the sequence; any new child element added after it must also be registered
        // in this constructor.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesComplexType::getWebOperatorClientConfiguration, WebServicesComplexType::setWebOperatorClientConfiguration,
            WebOperatorClientConfigurationComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _webOperatorClientConfiguration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Final step of construction; after this the descriptor holds all nine children.
        desc.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return null, as this class extends no other described class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // The described class has no described parent, so field lookup stops at this descriptor's
        // own nine children.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // No code in this class assigns identity, so this yields null and instances carry no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bean class it describes, which is the class Castor creates
        // when unmarshaling.
        return nl.ixvodex.fews.castor.WebServicesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // No code here assigns nsPrefix, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // The same URI given to every child descriptor in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validation uses the field validators
        // set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // The element name used for the root when an instance is marshaled.
        return xmlName;
    }

}
