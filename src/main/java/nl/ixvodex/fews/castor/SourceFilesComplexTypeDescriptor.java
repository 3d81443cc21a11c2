/*
 * Describes to Castor how SourceFilesComplexType maps to XML in the fews namespace. The
 * constructor registers four element fields in a fixed sequence: zipProduct, sourceFiles,
 * relativePath and zipFileName. Each field gets a handler built from method references into
 * SourceFilesComplexType, so Castor reads and writes values through those accessors and not
 * through the fields. Each field also gets a validator that checks its occurrence and content when
 * the object is validated. The getters below hand Castor the class, names and namespace that this
 * mapping is for.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class SourceFilesComplexTypeDescriptor.
 * 
 */
public class SourceFilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Name of the XML element that getXMLName reports for the described class.
     */
    private java.lang.String xmlName = "SourceFilesComplexType";
    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourceFilesComplexTypeDescriptor() {
        super();
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        //-- _zipProduct
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_zipProduct", "zipProduct", org.exolab.castor.xml.NodeType.Element);
        // The has/delete pair lets Castor tell an absent zipProduct element apart from an explicit
        // false. When hasZipProduct is false the element is treated as unset, and getZipProduct
        // still returns its default of false.
        temp.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SourceFilesComplexType::getZipProduct,
                SourceFilesComplexType::hasZipProduct, SourceFilesComplexType::setZipProduct,
                SourceFilesComplexType::deleteZipProduct));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _zipProduct
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator2 = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _sourceFilesList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceFilesList", "sourceFiles", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable, so Castor stores a new value through the setter
        // rather than changing an existing instance.
        temp.setImmutable(true);
        // Marshalling reads the whole list through the array-returning getSourceFiles().
        // Unmarshalling calls addSourceFiles(String) once per sourceFiles element, in document
        // order.
        temp.setHandler(new XmlListFieldHandler<SourceFilesComplexType, java.lang.String>(SourceFilesComplexType::getSourceFiles,
                SourceFilesComplexType::addSourceFiles));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _sourceFilesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are allowed, so a type with no sourceFiles elements still validates.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator3 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator3.setMaxLength(255);
            typeValidator3.setWhiteSpace("preserve");
            // Matches either a single non-whitespace character or text that starts and ends with
            // non-whitespace. For example, "a.txt" passes, while " a.txt" and "a.txt " fail, and
            // the empty string matches neither branch. Together with the 255 maximum, this bounds
            // each entry.
            typeValidator3.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator3);
        }
        temp.setValidator(fieldValidator);
        //-- _relativePath
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_relativePath", "relativePath", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SourceFilesComplexType::getRelativePath,
                SourceFilesComplexType::setRelativePath));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _relativePath
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator4 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator4.setMaxLength(255);
            typeValidator4.setWhiteSpace("preserve");
            typeValidator4.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator4);
        }
        temp.setValidator(fieldValidator);
        //-- _zipFileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zipFileName", "zipFileName", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SourceFilesComplexType::getZipFileName,
                SourceFilesComplexType::setZipFileName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _zipFileName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator5 = new org.exolab.castor.xml.validators.StringValidator();
            // zipFileName has only a minimum length of 1, with no maximum and no pattern. A value
            // made of one space is therefore accepted here, unlike in the other string fields.
            typeValidator5.setMinLength(1);
            typeValidator5.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator5);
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
        // A null access mode means none is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null because no parent class descriptor is declared.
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
        return nl.ixvodex.fews.castor.SourceFilesComplexType.class;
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
        // The descriptor itself serves as the class validator, applying the field validators
        // registered in the constructor.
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
