/*
 * Describes to Castor how a SqlServerFilegroupGroup maps to the XML element
 * SqlServerFilegroupGroup in the fews namespace. The constructor registers five element field
 * descriptors in sequence order: three size values followed by the two directories. Each is wired
 * to the bean's getter and setter and given its own validator. All five elements are required.
 * Marshalling, unmarshalling and validation use this descriptor, and getValidator returns the
 * descriptor itself, so checking an instance goes through the field validators built here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SqlServerFilegroupGroupDescriptor.
 */
@SuppressWarnings("all")
public class SqlServerFilegroupGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    /**
     * These values are returned by getNameSpaceURI and getXMLName. The URI matches the one given
     * to each child field descriptor, so parent and children share a namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SqlServerFilegroupGroup";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlServerFilegroupGroupDescriptor() {
        super();
        // The elements are expected in the order they are added below: datFilegroupSize,
        // lobFilegroupSize, idxFilegroupSize, dataFileDir, logFileDir. Moving a block changes the
        // order demanded of the XML.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator = null;

        //-- initialize element descriptors

        //-- _datFilegroupSize
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_datFilegroupSize", "datFilegroupSize", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        // The value moves through the bean's getter and setter method references, not by direct
        // field access.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerFilegroupGroup::getDatFilegroupSize,
                SqlServerFilegroupGroup::setDatFilegroupSize));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 make an absent datFilegroupSize element a validation error,
        // even though its text is otherwise unrestricted.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _datFilegroupSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // The size values only preserve whitespace, with no length limit or pattern. Any text,
            // including an empty string or one with surrounding spaces, passes the type check.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        // The validator is attached after registration. This still works because temp refers to
        // the descriptor already added.
        temp.setValidator(fieldValidator);
        //-- _lobFilegroupSize
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lobFilegroupSize", "lobFilegroupSize", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerFilegroupGroup::getLobFilegroupSize,
                SqlServerFilegroupGroup::setLobFilegroupSize));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _lobFilegroupSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // lobFilegroupSize uses the same unrestricted string rule as datFilegroupSize.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _idxFilegroupSize
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idxFilegroupSize", "idxFilegroupSize", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerFilegroupGroup::getIdxFilegroupSize,
                SqlServerFilegroupGroup::setIdxFilegroupSize));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _idxFilegroupSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // idxFilegroupSize uses the same unrestricted string rule as the other two size
            // values.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _dataFileDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFileDir", "dataFileDir", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerFilegroupGroup::getDataFileDir,
                SqlServerFilegroupGroup::setDataFileDir));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _dataFileDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // Unlike the size values, directory values are capped at 255 characters, so a
            // 256-character path fails validation.
            typeValidator2.setMaxLength(255);
            typeValidator2.setWhiteSpace("preserve");
            // The text must be one non-whitespace character or begin and end with non-whitespace.
            // For example "E:\sql" passes, but "E:\sql " and an empty string fail.
            typeValidator2.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _logFileDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logFileDir", "logFileDir", org.exolab.castor.xml.NodeType.Element );
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SqlServerFilegroupGroup::getLogFileDir,
                SqlServerFilegroupGroup::setLogFileDir));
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
            // logFileDir repeats the dataFileDir rule: "L" passes as a single non-whitespace
            // character, while "L " fails because it ends in a space.
            typeValidator2.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator2);
        }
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
        // There is no parent descriptor, so only the five fields registered in the constructor
        // make up this mapping.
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
        return nl.ixvodex.fews.castor.SqlServerFilegroupGroup.class;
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
        // Returning this makes the class descriptor the validator for SqlServerFilegroupGroup, so
        // validation goes through the five field validators set up in the constructor.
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
        // This is the element name returned for SqlServerFilegroupGroup, qualified by the
        // namespace URI from getNameSpaceURI.
        return xmlName;
    }

}
