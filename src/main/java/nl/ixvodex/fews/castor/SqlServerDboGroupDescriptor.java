/*
 * Describes to Castor how a SqlServerDboGroup maps to the XML element SqlServerDboGroup in the
 * fews namespace. The constructor registers two element field descriptors, dataFileDir then
 * logFileDir. Each is bound to the bean's getter and setter and given its own string validator.
 * Marshalling, unmarshalling and validation of the bean then work from these descriptors, and
 * getValidator hands back this descriptor so that checking an instance goes through the field
 * validators built here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SqlServerDboGroupDescriptor.
 */
@SuppressWarnings("all")
public class SqlServerDboGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    /**
     * getNameSpaceURI and getXMLName return these values, and each field descriptor below uses the
     * same URI, so the child elements are qualified in the same namespace as their parent.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SqlServerDboGroup";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlServerDboGroupDescriptor() {
        super();
        // With a sequence compositor, the children are expected in the order their descriptors are
        // added: dataFileDir before logFileDir. Swapping the two addFieldDescriptor blocks changes
        // the order required in the XML.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator = null;

        //-- initialize element descriptors

        //-- _dataFileDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFileDir", "dataFileDir", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        // The handler reads and writes the value through the bean's public getter and setter, not
        // through the private field named in the constructor call.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerDboGroup::getDataFileDir, SqlServerDboGroup::setDataFileDir));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, a missing dataFileDir element makes validation
        // fail.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _dataFileDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMaxLength(255);
            typeValidator2.setWhiteSpace("preserve");
            // The value must be either one non-whitespace character or a string that starts and
            // ends with non-whitespace. For example "D:\data" passes, while " D:\data" and an
            // empty string fail. The preserve setting keeps edge spaces, so this check sees them.
            typeValidator2.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator2);
        }
        // The validator is attached after addFieldDescriptor. This still takes effect because temp
        // is the same object that was already registered.
        temp.setValidator(fieldValidator);
        //-- _logFileDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logFileDir", "logFileDir", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerDboGroup::getLogFileDir, SqlServerDboGroup::setLogFileDir));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _logFileDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMaxLength(255);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator2.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator2);
        }
        // logFileDir gets the same 255-character limit and edge-whitespace rule as dataFileDir.
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return AccessMode
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so the mapping inherits no fields and uses only the two
        // added above.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return FieldDescriptor
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return Class
     */
    @Override
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SqlServerDboGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return String
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return String
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return TypeValidator
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the TypeValidator for SqlServerDboGroup, so class-level
        // validation runs through the field descriptors registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return String
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
