/*
 * Tells Castor how a GeoMapExtentComplexType maps to and from XML. It maps two attributes, id and
 * name, followed by the elements left, right, top and bottom and an optional description. The
 * constructor registers a field descriptor for each, pairing its XML name with a handler built
 * from the type's getter and setter and with a FieldValidator for occurrence and length rules.
 * Because the compositor is a sequence, the elements must appear in the order they are added. The
 * overridden getters return the mapped class, XML name and namespace, and getValidator returns
 * this descriptor so those rules are applied.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeoMapExtentComplexTypeDescriptor.
 * 
 */
public class GeoMapExtentComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    // ------------------------------------------------------------------------
    // Instance members
    // ------------------------------------------------------------------------

    private java.lang.String nsPrefix;
    /**
     * Namespace of the class; the element fields below set the same URI, while the id and name
     * attributes set none.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "GeoMapExtentComplexType";
    /**
     * Never assigned, so getIdentity returns null even though an id attribute exists; id is mapped
     * as an ordinary field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    public GeoMapExtentComplexTypeDescriptor() {
        super();
        // Sequence order applies to the elements only; attributes are unordered in XML, so where
        // id and name are registered does not constrain the document.
        setCompositorAsSequence();

        java.lang.Class javaClass = null;
        java.lang.Class fieldClass = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // Initialize element descriptors:

        //-- _id field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_id",
                "id",
                org.exolab.castor.xml.NodeType.Attribute);
        // This attribute descriptor sets no namespace and never calls setRequired, so the
        // attribute is unqualified and not marked required.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getId,
                GeoMapExtentComplexType::setId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        final StringValidator typeValidator = new StringValidator();
        // id must be 1 to 64 characters long: an empty string or a 65-character value fails
        // validation, while "a" or a 64-character value passes.
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _name field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_name",
                "name",
                org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getName,
                GeoMapExtentComplexType::setName);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        final StringValidator typeValidator1 = new StringValidator();
        // name needs at least one character but has no upper bound, unlike id.
        typeValidator1.setMinLength(1);
        typeValidator1.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator1);
        desc.setValidator(fieldValidator);
        //-- _left field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_left",
                "left",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getLeft,
                GeoMapExtentComplexType::setLeft);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, with minOccurs 1 below, so an extent without left fails validation; right, top
        // and bottom are set up the same way.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _left
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        final StringValidator typeValidator2 = new StringValidator();
        // The edges are stored as strings and checked only by a string validator, so this
        // descriptor does not check that they hold numbers; for example "abc" passes here.
        typeValidator2.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator2);
        desc.setValidator(fieldValidator);
        //-- _right field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_right",
                "right",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getRight,
                GeoMapExtentComplexType::setRight);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _right
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        final StringValidator typeValidator3 = new StringValidator();
        typeValidator3.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator3);
        desc.setValidator(fieldValidator);
        //-- _top field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_top",
                "top",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getTop,
                GeoMapExtentComplexType::setTop);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _top
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        final StringValidator typeValidator4 = new StringValidator();
        typeValidator4.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator4);
        desc.setValidator(fieldValidator);
        //-- _bottom field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_bottom",
                "bottom",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getBottom,
                GeoMapExtentComplexType::setBottom);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _bottom
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        final StringValidator typeValidator5 = new StringValidator();
        typeValidator5.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator5);
        desc.setValidator(fieldValidator);
        //-- _description field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_description",
                "description",
                org.exolab.castor.xml.NodeType.Element);
        // description is neither required nor given a minOccurs, so it may be omitted; when
        // present it must come after bottom, as the last field in the sequence.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapExtentComplexType::getDescription,
                GeoMapExtentComplexType::setDescription);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        final StringValidator typeValidator6 = new StringValidator();
        typeValidator6.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator6);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexTypeDescriptor()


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
        // Null: no access mode is defined for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extended xml descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so every field of the extent comes from this constructor.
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
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        // Castor creates and fills this class when unmarshalling with this descriptor, for example
        // for the defaultExtent and extraExtent entries of the extents type.
        return nl.ixvodex.fews.castor.GeoMapExtentComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor is its own TypeValidator, so validating an extent applies the id length
        // rule and the required edge checks registered above.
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
