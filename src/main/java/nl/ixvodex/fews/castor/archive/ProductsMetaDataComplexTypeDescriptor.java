/*
 * Describes to Castor how a ProductsMetaDataComplexType instance maps to XML elements in the
 * archive namespace, for use when marshalling, unmarshalling and validating it. The constructor
 * registers one field descriptor per bean field, in a fixed sequence. Each descriptor pairs a
 * handler that reaches the bean through its getter and setter (or adder) with a FieldValidator
 * holding occurrence and type rules. The overridden getters report the described class, the
 * namespace, the element name and the validator. The validator is this descriptor itself, so
 * validating an instance runs the field rules set up here.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Class ProductsMetaDataComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ProductsMetaDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /** Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /** Field xmlName.
     */
    private java.lang.String xmlName = "ProductsMetaDataComplexType";

    /** Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public ProductsMetaDataComplexTypeDescriptor() {
        super();
        // Under a sequence compositor, child elements are expected in the order the descriptors
        // are added below, so reordering the addFieldDescriptor calls changes the required element
        // order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldDescriptor xmlFieldDesc  = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator  = null;

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable, so Castor assigns a complete value through the
        // setter instead of filling in an existing object.
        desc.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ProductsMetaDataComplexType::getAreaId, ProductsMetaDataComplexType::setAreaId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _areaId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // areaId must occur at least once and hold 1 to 64 characters with whitespace
            // preserved. For example, "" fails the minimum length, a 65-character id fails the
            // maximum, and " ab" counts as 3 characters.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter handler2 = new org.exolab.castor.xml.XmlFieldGetterSetter(ProductsMetaDataComplexType::getSourceId, ProductsMetaDataComplexType::setSourceId);
        desc.setHandler(handler2);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sourceId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Same rules as areaId: at least one occurrence and a length from 1 to 64 characters,
            // with leading and trailing spaces counted.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _creationTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DateTimeComplexType.class, "_creationTime", "creationTime", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler carries DateTimeComplexType::new so the
        // unmarshaller can create the child object before filling in its content.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler3 = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductsMetaDataComplexType::getCreationTime, ProductsMetaDataComplexType::setCreationTime, DateTimeComplexType::new);
        desc.setHandler(handler3);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _creationTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // creationTime is mandatory: a document without it fails validation.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);

        //-- _analysisTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DateTimeComplexType.class, "_analysisTime", "analysisTime", org.exolab.castor.xml.NodeType.Element);
        // Unlike creationTime, analysisTime gets neither setRequired nor a minimum occurrence
        // count, so a missing element is not rejected by these rules.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler4 = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductsMetaDataComplexType::getAnalysisTime, ProductsMetaDataComplexType::setAnalysisTime, DateTimeComplexType::new);
        desc.setHandler(handler4);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _analysisTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _attributeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.AttributeComplexType.class, "_attributeList", "attribute", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole collection through the array-returning getAttribute()
        // and appends each unmarshalled element with addAttribute, creating elements with
        // AttributeComplexType::new.
        org.exolab.castor.xml.XmlListFieldHandler handler5 = new org.exolab.castor.xml.XmlListFieldHandler<ProductsMetaDataComplexType, nl.ixvodex.fews.castor.archive.AttributeComplexType>(ProductsMetaDataComplexType::getAttribute, ProductsMetaDataComplexType::addAttribute, AttributeComplexType::new);
        desc.setHandler(handler5);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Multivalued lets the attribute element repeat, with each occurrence becoming one list
        // entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _attributeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of 0 means an empty attribute list is valid, and no maximum is set.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);

        //-- _sharedGeneralSettingsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler6 = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductsMetaDataComplexType::getSharedGeneralSettingsGroup, ProductsMetaDataComplexType::setSharedGeneralSettingsGroup, SharedGeneralSettingsGroup::new);
        desc.setHandler(handler6);
        desc.setContainer(true);
        // The nested descriptor supplies the element names and rules for the fields held inside
        // the container.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroupDescriptor());

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _products
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.ProductsComplexType.class, "_products", "products", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler7 = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductsMetaDataComplexType::getProducts, ProductsMetaDataComplexType::setProducts, ProductsComplexType::new);
        desc.setHandler(handler7);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // products is required, and the validator below needs at least one occurrence, so metadata
        // without a products element fails validation.
        desc.setRequired(true);

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _products
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }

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
        // Returning null means no parent class descriptor exists, so only the fields registered in
        // this constructor are considered.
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
        // identity is never assigned in this class, so this returns null, meaning the described
        // class has no identity field.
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
        return nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // XMLClassDescriptorImpl is itself a TypeValidator, so returning this makes validation of
        // an instance apply the per-field validators attached in the constructor.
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
