/*
 * Describes to Castor how a QualifiersComplexType maps to XML in the fews namespace. The
 * constructor registers five field descriptors in sequence order, each with an accessor handler
 * built from method references and a FieldValidator, and the getters report the Java class, XML
 * name and namespace. Because the compositor is a sequence, the order of the addFieldDescriptor
 * calls is the element order expected in documents: the persistent-ids group,
 * allowReferencingUndefinedQualifiers, qualifier elements, csvFile elements, then
 * qualifierRootNode. The descriptor also acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class QualifiersComplexTypeDescriptor.
 *
 */
public class QualifiersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    // --------------------------------/
    // - Member Variables ------------/
    // --------------------------------/
    private String nsPrefix;
    /**
     * Returned by getNameSpaceURI; the element descriptors below repeat this URI as literals, so
     * changing it here alone would leave the child elements in the old namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Name reported by getXMLName for this complex type.
     */
    private String xmlName = "QualifiersComplexType";

    /**
     * Returned by getIdentity; nothing in this class assigns it.
     */
    private XMLFieldDescriptor identity;

    // --------------------------------/
    // - Constructors ----------------/
    // --------------------------------/

    @SuppressWarnings("unchecked")
    public QualifiersComplexTypeDescriptor() {
        // Must run before any field descriptor is added, since the superclass holds the field list
        // that addFieldDescriptor fills.
        super();

        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _persistentIdsCsvFilesGroup
        XMLFieldDescriptorImpl persistentIdsCsvFilesGroupField = new XMLFieldDescriptorImpl(PersistentIdsCsvFilesGroup.class,
                "_persistentIdsCsvFilesGroup", "-error-if-this-is-used-", NodeType.Element);
        // The handler gets the getter, the setter and a constructor reference for the group, so a
        // group instance can be created when it is first needed during unmarshalling.
        persistentIdsCsvFilesGroupField.setHandler(new XmlFieldGetterSetterNewInstance(
                QualifiersComplexType::getPersistentIdsCsvFilesGroup, QualifiersComplexType::setPersistentIdsCsvFilesGroup,
                PersistentIdsCsvFilesGroup::new));
        // As a container, the group's own fields are read and written directly inside this
        // element, not under a wrapper element named by the placeholder XML name above.
        persistentIdsCsvFilesGroupField.setContainer(true);
        // The layout of the group's contents comes from its own descriptor, not from this one.
        persistentIdsCsvFilesGroupField.setClassDescriptor(new PersistentIdsCsvFilesGroupDescriptor());
        persistentIdsCsvFilesGroupField.setMultivalued(false);
        addFieldDescriptor(persistentIdsCsvFilesGroupField);

        //-- validation code for: _persistentIdsCsvFilesGroup
        fieldValidator = new FieldValidator();
        persistentIdsCsvFilesGroupField.setValidator(fieldValidator);

        //-- _allowReferencingUndefinedQualifiers
        XMLFieldDescriptorImpl allowReferencingField = new XMLFieldDescriptorImpl(boolean.class,
                "_allowReferencingUndefinedQualifiers", "allowReferencingUndefinedQualifiers", NodeType.Element);
        // The handler gets getter, has, setter and delete methods, so an unset primitive boolean
        // can be told apart from an explicit false and left out when marshalling.
        allowReferencingField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                QualifiersComplexType::getAllowReferencingUndefinedQualifiers, QualifiersComplexType::hasAllowReferencingUndefinedQualifiers,
                QualifiersComplexType::setAllowReferencingUndefinedQualifiers, QualifiersComplexType::deleteAllowReferencingUndefinedQualifiers));
        allowReferencingField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        allowReferencingField.setMultivalued(false);
        addFieldDescriptor(allowReferencingField);

        //-- validation code for: _allowReferencingUndefinedQualifiers
        fieldValidator = new FieldValidator();
        // Checks the element text as an XML boolean value.
        org.exolab.castor.xml.validators.BooleanValidator allowReferencingValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(allowReferencingValidator);
        allowReferencingField.setValidator(fieldValidator);

        //-- _qualifierList
        XMLFieldDescriptorImpl qualifierField = new XMLFieldDescriptorImpl(QualifierComplexType.class, "_qualifierList",
                "qualifier", NodeType.Element);
        // List handler given a getter, an adder and a factory, so each qualifier element read is
        // built with the factory and appended through addQualifier.
        qualifierField.setHandler(new XmlListFieldHandler<QualifiersComplexType, QualifierComplexType>(
                QualifiersComplexType::getQualifier, QualifiersComplexType::addQualifier, QualifierComplexType::new));
        qualifierField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated qualifier elements map to entries of the list rather than
        // overwriting one value.
        qualifierField.setMultivalued(true);
        addFieldDescriptor(qualifierField);

        //-- validation code for: _qualifierList
        fieldValidator = new FieldValidator();
        // A minimum of zero means a QualifiersComplexType with no qualifier elements still
        // validates; no maximum is set, so any count is accepted.
        fieldValidator.setMinOccurs(0);
        qualifierField.setValidator(fieldValidator);
        //-- _csvFileList
        XMLFieldDescriptorImpl csvFileField = new XMLFieldDescriptorImpl(QualifiersCsvFileComplexType.class, "_csvFileList",
                "csvFile", NodeType.Element);
        csvFileField.setHandler(new XmlListFieldHandler<QualifiersComplexType, QualifiersCsvFileComplexType>(
                QualifiersComplexType::getCsvFile, QualifiersComplexType::addCsvFile, QualifiersCsvFileComplexType::new));
        csvFileField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each repeated csvFile element becomes one list entry, added in document order.
        csvFileField.setMultivalued(true);
        addFieldDescriptor(csvFileField);

        //-- validation code for: _csvFileList
        fieldValidator = new FieldValidator();
        // Zero csvFile elements are accepted, and no upper limit is set.
        fieldValidator.setMinOccurs(0);
        csvFileField.setValidator(fieldValidator);
        //-- _qualifierRootNode
        XMLFieldDescriptorImpl qualifierRootNodeField = new XMLFieldDescriptorImpl(QualifierNodeComplexType.class,
                "_qualifierRootNode", "qualifierRootNode", NodeType.Element);
        // Same getter, setter and factory pattern as the group field, here for the single root
        // node.
        qualifierRootNodeField.setHandler(new XmlFieldGetterSetterNewInstance(
                QualifiersComplexType::getQualifierRootNode, QualifiersComplexType::setQualifierRootNode, QualifierNodeComplexType::new));
        qualifierRootNodeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        qualifierRootNodeField.setMultivalued(false);
        addFieldDescriptor(qualifierRootNodeField);

        //-- validation code for: _qualifierRootNode
        fieldValidator = new FieldValidator();
        // No occurrence limits beyond the FieldValidator defaults are set for qualifierRootNode.
        qualifierRootNodeField.setValidator(fieldValidator);
    }

    // --------------------/
    // - Methods ----------/
    // --------------------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Reports no access mode for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extends field
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Returns null because QualifiersComplexType is described without a parent type
        // descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass()
    {
        // Ties this descriptor to QualifiersComplexType, the class whose instances it reads and
        // writes.
        return QualifiersComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no particular prefix is requested.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    public TypeValidator getValidator()
    {
        // The descriptor is itself the validator, checking instances through the field validators
        // registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
