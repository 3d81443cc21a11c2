/*
 * Tells the Castor XML binding how an ExportRunComplexType object is read from and written to XML.
 * The constructor registers one field descriptor per child element, in the order the sequence
 * expects. Each descriptor carries a handler that points at the object's accessors and a validator
 * that holds the schema limits. Castor calls the handlers to move values between elements and the
 * object, and it runs each descriptor's validator when validating, because getValidator returns
 * the descriptor itself. The getters below the constructor give the fixed class-level facts: the
 * described class, the element name and the namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ExportRunComplexTypeDescriptor.
 */
public class ExportRunComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private java.lang.String xmlName = "ExportRunComplexType";

    /** Field identity. */
    private XMLFieldDescriptor identity;

    /**
     * Each block creates a descriptor, sets its handler and namespace, and registers it with
     * addFieldDescriptor. It then attaches the validator to the same desc object. The validator
     * has to be set before desc is reassigned for the next field, or it would land on the wrong
     * descriptor.
     */
    public ExportRunComplexTypeDescriptor() {
        //-- set grouping compositor
        setCompositorAsSequence();
        Object unusedObject = null;
        org.exolab.castor.xml.XMLFieldDescriptor unusedFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator unusedValidator = null;
        org.exolab.castor.mapping.FieldHandler handler;

        // Binds the folder element to the String field _folder.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                String.class, "_folder", "folder", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable for Castor, as is done for every String field here.
        desc.setImmutable(true);
        // The getter and setter method references are what Castor calls to read and write the
        // value on an ExportRunComplexType instance.
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getFolder, ExportRunComplexType::setFolder);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, this makes folder the one mandatory single-valued
        // element in this type.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_folder = new FieldValidator();
        fieldValidator_folder.setMinOccurs(1);
        StringValidator stringValidator_folder = new StringValidator();
        // The limit of 255 counts characters, so a 256-character folder fails validation.
        stringValidator_folder.setMaxLength(255);
        // Whitespace is kept as written, so the pattern below sees any leading or trailing spaces.
        stringValidator_folder.setWhiteSpace("preserve");
        // The value must be one non-space character, or must start and end with non-space
        // characters. For example "a" and "out dir" pass, but " out" and "out " fail.
        stringValidator_folder.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator_folder.setValidator(stringValidator_folder);
        desc.setValidator(fieldValidator_folder);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_validate", "validate",
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the has and delete accessors let Castor tell an
        // unset value apart from false.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportRunComplexType::getValidate,
                ExportRunComplexType::hasValidate, ExportRunComplexType::setValidate,
                ExportRunComplexType::deleteValidate);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_validate = new FieldValidator();
        fieldValidator_validate.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator_validate);
        // idMapId is optional here, because neither setRequired nor a minimum occurrence is set.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_idMapId", "idMapId",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getIdMapId, ExportRunComplexType::setIdMapId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_idMapId = new FieldValidator();
        StringValidator stringValidator_idMapId = new StringValidator();
        // The length must be from 1 to 64 characters: an empty element fails, 64 characters pass
        // and 65 fail.
        stringValidator_idMapId.setMinLength(1);
        stringValidator_idMapId.setMaxLength(64);
        stringValidator_idMapId.setWhiteSpace("preserve");
        fieldValidator_idMapId.setValidator(stringValidator_idMapId);
        desc.setValidator(fieldValidator_idMapId);
        // This uses the same optional 1-to-64-character rule as idMapId.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_unitConversionsId",
                "unitConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getUnitConversionsId,
                ExportRunComplexType::setUnitConversionsId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_unitConversionsId = new FieldValidator();
        StringValidator stringValidator_unitConversionsId = new StringValidator();
        stringValidator_unitConversionsId.setMinLength(1);
        stringValidator_unitConversionsId.setMaxLength(64);
        stringValidator_unitConversionsId.setWhiteSpace("preserve");
        fieldValidator_unitConversionsId.setValidator(stringValidator_unitConversionsId);
        desc.setValidator(fieldValidator_unitConversionsId);
        // This also uses the optional 1-to-64-character rule.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_flagConversionsId",
                "flagConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getFlagConversionsId,
                ExportRunComplexType::setFlagConversionsId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_flagConversionsId = new FieldValidator();
        StringValidator stringValidator_flagConversionsId = new StringValidator();
        stringValidator_flagConversionsId.setMinLength(1);
        stringValidator_flagConversionsId.setMaxLength(64);
        stringValidator_flagConversionsId.setWhiteSpace("preserve");
        fieldValidator_flagConversionsId.setValidator(stringValidator_flagConversionsId);
        desc.setValidator(fieldValidator_flagConversionsId);
        // This is an optional boolean and is handled like validate, through has and delete
        // accessors.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_exportMissingValues",
                "exportMissingValues", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportRunComplexType::getExportMissingValues,
                ExportRunComplexType::hasExportMissingValues, ExportRunComplexType::setExportMissingValues,
                ExportRunComplexType::deleteExportMissingValues);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_exportMissingValues = new FieldValidator();
        fieldValidator_exportMissingValues.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator_exportMissingValues);
        // This is another optional boolean and uses the same presence tracking.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_exportEmptyHeaders",
                "exportEmptyHeaders", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportRunComplexType::getExportEmptyHeaders,
                ExportRunComplexType::hasExportEmptyHeaders, ExportRunComplexType::setExportEmptyHeaders,
                ExportRunComplexType::deleteExportEmptyHeaders);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_exportEmptyHeaders = new FieldValidator();
        fieldValidator_exportEmptyHeaders.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator_exportEmptyHeaders);
        // The repeated timeSeriesSet element maps to the list field _timeSeriesSetList.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet",
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads all entries through the array getter and appends each
        // unmarshalled element with addTimeSeriesSet. It uses the TimeSeriesSetComplexType
        // constructor to create the instance that gets filled.
        handler = new XmlListFieldHandler<ExportRunComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ExportRunComplexType::getTimeSeriesSet,
                ExportRunComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued together with setMinOccurs(1) below means one or more timeSeriesSet
        // elements, with no upper limit set here.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_timeSeriesSet = new FieldValidator();
        fieldValidator_timeSeriesSet.setMinOccurs(1);
        desc.setValidator(fieldValidator_timeSeriesSet);
        // exportFilePrefix has no length or pattern limit, only the preserve whitespace rule.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_exportFilePrefix",
                "exportFilePrefix", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getExportFilePrefix,
                ExportRunComplexType::setExportFilePrefix);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_exportFilePrefix = new FieldValidator();
        StringValidator stringValidator_exportFilePrefix = new StringValidator();
        stringValidator_exportFilePrefix.setWhiteSpace("preserve");
        fieldValidator_exportFilePrefix.setValidator(stringValidator_exportFilePrefix);
        desc.setValidator(fieldValidator_exportFilePrefix);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class,
                "_exportTimeZone", "exportTimeZone", org.exolab.castor.xml.NodeType.Element);
        // This handler creates a new TimeZoneComplexType through its constructor when the element
        // is unmarshalled.
        handler = new XmlFieldGetterSetterNewInstance(ExportRunComplexType::getExportTimeZone,
                ExportRunComplexType::setExportTimeZone, TimeZoneComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_exportTimeZone = new FieldValidator();
        // This validator adds no rule of its own beyond the FieldValidator defaults.
        desc.setValidator(fieldValidator_exportTimeZone);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_exportMissingValue",
                "exportMissingValue", org.exolab.castor.xml.NodeType.Element);
        // The optional float uses has and delete accessors, so an absent value can be told apart
        // from 0.0.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportRunComplexType::getExportMissingValue,
                ExportRunComplexType::hasExportMissingValue, ExportRunComplexType::setExportMissingValue,
                ExportRunComplexType::deleteExportMissingValue);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_exportMissingValue = new FieldValidator();
        // No bounds are set on the FloatValidator.
        fieldValidator_exportMissingValue.setValidator(new FloatValidator());
        desc.setValidator(fieldValidator_exportMissingValue);
        // This is bound the same way as exportFilePrefix: an optional String with whitespace
        // preserved and no length limit.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_temporaryFilePrefix",
                "temporaryFilePrefix", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExportRunComplexType::getTemporaryFilePrefix,
                ExportRunComplexType::setTemporaryFilePrefix);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_temporaryFilePrefix = new FieldValidator();
        StringValidator stringValidator_temporaryFilePrefix = new StringValidator();
        stringValidator_temporaryFilePrefix.setWhiteSpace("preserve");
        fieldValidator_temporaryFilePrefix.setValidator(stringValidator_temporaryFilePrefix);
        desc.setValidator(fieldValidator_temporaryFilePrefix);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends of this Class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor is returned, so every field of the type comes from this descriptor
        // alone.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     *         identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // This links the descriptor to the class whose instances Castor creates and fills.
        return nl.ixvodex.fews.castor.ExportRunComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        // This is the same namespace that is set on every field descriptor in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator() {
        // The descriptor acts as its own type validator and checks the object through the
        // FieldValidators attached to its fields.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
