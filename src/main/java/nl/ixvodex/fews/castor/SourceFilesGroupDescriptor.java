package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class SourceFilesGroupDescriptor.
 * 
 */
public class SourceFilesGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Every field below repeats this URI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SourceFilesGroup";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourceFilesGroupDescriptor() {
        super();
        //-- set grouping compositor
        setCompositorAsSequence();
        // Sequence order follows the addFieldDescriptor calls: sources, sourceFile, moveFile.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        //-- _sourcesList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SourceFilesComplexType.class, "_sourcesList", "sources", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives a new SourceFilesComplexType for each sources element,
        // which is then filled and passed to addSources.
        temp.setHandler(new XmlListFieldHandler<SourceFilesGroup, nl.ixvodex.fews.castor.SourceFilesComplexType>(SourceFilesGroup::getSources, SourceFilesGroup::addSources,
                SourceFilesComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _sourcesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero or more sources elements are allowed. No type validator is set here, so the nested
        // content is checked by its own descriptor.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
        //-- _sourceFileList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceFileList", "sourceFile", org.exolab.castor.xml.NodeType.Element);
        // Each value is a new String passed to addSourceFile.
        temp.setImmutable(true);
        temp.setHandler(new XmlListFieldHandler<SourceFilesGroup, java.lang.String>(SourceFilesGroup::getSourceFile, SourceFilesGroup::addSourceFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _sourceFileList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMaxLength(255);
            typeValidator2.setWhiteSpace("preserve");
            // Same rule as sourceFiles in SourceFilesComplexType: at most 255 characters, no empty
            // value and no whitespace at either end, so "x" passes and " x" fails.
            typeValidator2.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _moveFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_moveFile", "moveFile", org.exolab.castor.xml.NodeType.Element);
        // hasMoveFile decides whether the element exists and deleteMoveFile marks it absent, since
        // a primitive false cannot mean missing.
        temp.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SourceFilesGroup::getMoveFile,
                SourceFilesGroup::hasMoveFile, SourceFilesGroup::setMoveFile, SourceFilesGroup::deleteMoveFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _moveFile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator3 = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator3);
        }
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is given.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means no extended class descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SourceFilesGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the type validator for SourceFilesGroup.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
