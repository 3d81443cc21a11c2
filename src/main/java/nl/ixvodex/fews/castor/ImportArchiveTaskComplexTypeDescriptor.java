/*
 * Describes to Castor how ImportArchiveTaskComplexType maps to the ImportArchiveTaskComplexType
 * element of the fews namespace. The constructor registers three element descriptors in sequence
 * order. Each pairs a handler, built from the bean's method references, with a FieldValidator
 * holding that element's schema limits. Castor reads these when marshalling, unmarshalling and
 * validating, and getValidator hands back the descriptor itself so the registered field validators
 * do the checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveTaskComplexTypeDescriptor.
 * 
 */
public class ImportArchiveTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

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


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportArchiveTaskComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ImportArchiveTaskComplexType";
        // Sequence compositor: the child elements are expected in the order the descriptors are
        // added below, taskRunId first, then importFile, then importFromFile.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp       = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize element descriptors

        //-- _taskRunIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskRunIdList", "taskRunId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // Each taskRunId element maps to one list entry; the handler is given getTaskRunId for
        // reading the list and addTaskRunId for adding each value read from XML.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportArchiveTaskComplexType, java.lang.String>(ImportArchiveTaskComplexType::getTaskRunId,
                ImportArchiveTaskComplexType::addTaskRunId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued so the taskRunId element may repeat instead of being read as a single value.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences allowed, so a task with no taskRunId elements still validates.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Each run id must have 1 to 64 characters; an empty string or a 65-character id fails
            // validation.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so leading or trailing spaces count toward the
            // 64-character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _importFileList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFileList", "importFile", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportArchiveTaskComplexType, java.lang.String>(ImportArchiveTaskComplexType::getImportFile,
                ImportArchiveTaskComplexType::addImportFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Also optional: an archive task may list no import files.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // No minimum length is set here; the pattern below already rules out the empty string.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The value must be one non-whitespace character, or start and end with
            // non-whitespace; for example "a.zip" and "my file.zip" pass, while " a.zip" or "a.zip
            // " fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _importFromFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_importFromFile", "importFromFile", org.exolab.castor.xml.NodeType.Element);
        // Besides get and set, the handler receives hasImportFromFile and deleteImportFromFile, so
        // the has-flag can tell an unset value from an explicit false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ImportArchiveTaskComplexType::getImportFromFile,
                ImportArchiveTaskComplexType::hasImportFromFile, ImportArchiveTaskComplexType::setImportFromFile,
                ImportArchiveTaskComplexType::deleteImportFromFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        // Unlike the two lists, no occurrence count is set here; only a BooleanValidator is
        // attached to check the value's type.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ImportArchiveTaskComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null because this descriptor extends no other class descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return this.identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class object described by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass()
    {
        // Ties this descriptor to ImportArchiveTaskComplexType, the class Castor creates on
        // unmarshal and reads on marshal.
        return nl.ixvodex.fews.castor.ImportArchiveTaskComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix()
    {
        return this.nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI()
    {
        // Same fews URI that every field descriptor above is given.
        return this.nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, so validating an instance runs the
        // FieldValidators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName()
    {
        return this.xmlName;
    }

}
