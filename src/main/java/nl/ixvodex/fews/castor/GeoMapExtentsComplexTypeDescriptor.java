package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeoMapExtentsComplexTypeDescriptor.
 * 
 */
public class GeoMapExtentsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    // ------------------------------------------------------------------------
    // Instance members
    // ------------------------------------------------------------------------

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "GeoMapExtentsComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    public GeoMapExtentsComplexTypeDescriptor() {
        super();
        // Elements are expected in this order: geoDatum, then defaultExtent, then any extraExtent
        // elements.
        setCompositorAsSequence();

        java.lang.Class javaClass = null;
        java.lang.Class fieldClass = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // Initialize element descriptors:

        //-- _geoDatum field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_geoDatum",
                "geoDatum",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentsComplexType::getGeoDatum,
                GeoMapExtentsComplexType::setGeoDatum);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // geoDatum is mandatory; together with minOccurs 1 below, a missing datum fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        final StringValidator typeValidator = new StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _defaultExtent
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.GeoMapExtentComplexType.class,
                "_defaultExtent",
                "defaultExtent",
                org.exolab.castor.xml.NodeType.Element);
        // Creates an empty GeoMapExtentComplexType when none is set yet, so its fields can be
        // filled while reading.
        handler = new XmlFieldGetterSetterNewInstance(
                GeoMapExtentsComplexType::getDefaultExtent,
                GeoMapExtentsComplexType::setDefaultExtent,
                GeoMapExtentComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Exactly one default extent is required; it uses the same type and rules as every extra
        // extent.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _defaultExtent
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- _extraExtentList
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.GeoMapExtentComplexType.class,
                "_extraExtentList",
                "extraExtent",
                org.exolab.castor.xml.NodeType.Element);
        // Unlike the choice lists elsewhere, this list is not a container. Each entry is written
        // as its own extraExtent element, appended through addExtraExtent.
        handler = new XmlListFieldHandler<GeoMapExtentsComplexType, nl.ixvodex.fews.castor.GeoMapExtentComplexType>(
                GeoMapExtentsComplexType::getExtraExtent,
                GeoMapExtentsComplexType::addExtraExtent,
                GeoMapExtentComplexType::new
                );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _extraExtentList
        fieldValidator = new FieldValidator();
        // Zero extra extents are allowed, so a document holding only the default extent is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GeoMapExtentsComplexTypeDescriptor()


    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extended xml descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     *             identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never set here, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeoMapExtentsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // Validation uses the per-field validators added in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
