/*
 * Describes StatusTaskComplexType to Castor: the element name, the namespace, and an ordered
 * sequence of eight child elements, each bound to a field through getter and setter references.
 * The constructor registers one field descriptor per element, each followed by a FieldValidator
 * and, for text or int elements, a type validator. Because the compositor is a sequence, the order
 * of the addFieldDescriptor calls is the element order in the XML. The getters return the metadata
 * Castor asks for, and the descriptor itself acts as the type validator.
 */
package nl.ixvodex.fews.castor.pi;

public class StatusTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StatusTaskComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "StatusTaskComplexType";
        // With a sequence compositor, children must appear in the order their descriptors are
        // added below, so moving a block changes the expected element order.
        setCompositorAsSequence();
        // temp, fieldValidator and typeValidator are reused across the field blocks; each block
        // assigns fresh objects before configuring them, so no settings carry over between fields.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;

        // -- _mcId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mcId", "mcId", org.exolab.castor.xml.NodeType.Element);
        // Strings are marked immutable, so a decoded value replaces the field rather than being
        // changed in place.
        temp.setImmutable(true);
        // Method references bind the handler to getMcId and setMcId, so the handler works through
        // those accessors, and renaming either accessor means updating this line.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatusTaskComplexType::getMcId,StatusTaskComplexType::setMcId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Required plus minOccurs 1 below means a null mcId fails validation; every element in
        // this descriptor gets the same pair.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        // The whitespace facet is set to preserve, so spaces, tabs and newlines stay in the value
        // as written, with no collapsing before validation.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator) typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _dataFeed
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeed", "dataFeed", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatusTaskComplexType::getDataFeed,StatusTaskComplexType::setDataFeed));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator) typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _directory
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_directory", "directory", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatusTaskComplexType::getDirectory,StatusTaskComplexType::setDirectory));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator) typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _lastImportTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_lastImportTime", "lastImportTime", org.exolab.castor.xml.NodeType.Element);
        // lastImportTime is a complex type, so it is not marked immutable, and the handler also
        // gets a constructor reference from which new DateTimeComplexType instances can be made.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatusTaskComplexType::getLastImportTime,StatusTaskComplexType::setLastImportTime,DateTimeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        // No type validator is attached for lastImportTime; only its presence is checked here.
        temp.setValidator(fieldValidator);
        // -- _lastFileImported
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lastFileImported", "lastFileImported", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatusTaskComplexType::getLastFileImported,StatusTaskComplexType::setLastFileImported));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator) typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _filesRead
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_filesRead", "filesRead", org.exolab.castor.xml.NodeType.Element);
        // The field type is Integer.TYPE, the primitive int class, matching the int field. The
        // handler takes hasFilesRead in addition to the getter and setter, because getFilesRead
        // alone returns 0 for an unset count and cannot show that it is absent.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StatusTaskComplexType::getFilesRead, StatusTaskComplexType::hasFilesRead, StatusTaskComplexType::setFilesRead));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        // The IntValidator gets no minimum or maximum, so any int passes the type check, including
        // a negative count.
        typeValidator = new org.exolab.castor.xml.validators.IntValidator();
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _filesFailed
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_filesFailed", "filesFailed", org.exolab.castor.xml.NodeType.Element);
        // Follows the same pattern as filesRead: hasFilesFailed is passed so that an unset count
        // can be told apart from 0.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StatusTaskComplexType::getFilesFailed, StatusTaskComplexType::hasFilesFailed, StatusTaskComplexType::setFilesFailed));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        typeValidator = new org.exolab.castor.xml.validators.IntValidator();
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        // -- _lastImportTimeBackgroundColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lastImportTimeBackgroundColor", "lastImportTimeBackgroundColor", org.exolab.castor.xml.NodeType.Element);
        // lastImportTimeBackgroundColor is added last, so in the XML it must come after
        // filesFailed.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatusTaskComplexType::getLastImportTimeBackgroundColor,StatusTaskComplexType::setLastImportTimeBackgroundColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
        }
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator) typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
    }

    /**
     * null means no access mode is given for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }
    /**
     * There is no base descriptor, so StatusTaskComplexType inherits no fields from another
     * described type.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }
    /**
     * identity is never assigned in this class, so this returns null and the type has no identity
     * field.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.StatusTaskComplexType.class;
    }
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }
    /**
     * Returns this, so a StatusTaskComplexType is validated against this descriptor's field
     * validators.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
