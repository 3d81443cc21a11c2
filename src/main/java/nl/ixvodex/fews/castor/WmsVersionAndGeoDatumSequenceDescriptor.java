/*
 * Tells the Castor XML framework how WmsVersionAndGeoDatumSequence maps to XML. The constructor
 * registers two child elements in order, wmsVersion then geoDatum, both in the class's own
 * namespace, under a sequence compositor. Each field descriptor carries a handler that reads and
 * writes the bean through its getter and setter, plus a field validator; geoDatum also gets a
 * string validator. The overridden getters give the marshaller and unmarshaller the Java class,
 * the XML name and the namespace, and getValidator hands back the descriptor itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WmsVersionAndGeoDatumSequenceDescriptor.
 *
 */
public class WmsVersionAndGeoDatumSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public WmsVersionAndGeoDatumSequenceDescriptor() {
        super();
        xmlName = "WmsVersionAndGeoDatumSequence";
        nsURI = "http://www.ixvodex.nl/fews";
        // With a sequence compositor, the order in which the two field descriptors are added below
        // becomes the expected child element order, so swapping the two blocks swaps the order of
        // wmsVersion and geoDatum.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        java.lang.reflect.Field f = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;


        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.WmsVersionEnumStringType.class, "_wmsVersion", "wmsVersion", org.exolab.castor.xml.NodeType.Element);
        final org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WmsVersionAndGeoDatumSequence::getWmsVersion, WmsVersionAndGeoDatumSequence::setWmsVersion);
        // The enum handler wraps the plain getter and setter pair so element text is converted to
        // and from WmsVersionEnumStringType values instead of being passed through as a raw
        // string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.WmsVersionEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //validation code for: _wmsVersion
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Unlike geoDatum below, no type validator is attached to this field validator.
        desc.setValidator(fieldValidator);


        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WmsVersionAndGeoDatumSequence::getGeoDatum, WmsVersionAndGeoDatumSequence::setGeoDatum));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);


        //validation code for: _geoDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // "preserve" keeps the geoDatum text's whitespace exactly as read, without collapsing
            // or replacing it.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.WmsVersionAndGeoDatumSequence.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so validating the class goes through the
        // field descriptors and validators registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
