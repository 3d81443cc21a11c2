package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2SequenceChoiceDescriptor.
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice2SequenceChoiceDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private String nsPrefix;

    /**
     * Field nsURI
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2SequenceChoiceDescriptor() {
        super();
        // Choice compositor: the two elements below are alternatives. This matches the one-of-two
        // rule on the described class.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl temp;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _fileNameForecastCreationDateTimePattern
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameForecastCreationDateTimePattern", "fileNameForecastCreationDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        // The String value is replaced as a whole when read, never changed in place.
        temp.setImmutable(true);
        // The method references tie this mapping to the getter and setter at compile time.
        // Renaming either one breaks this line instead of failing silently.
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice::getFileNameForecastCreationDateTimePattern, TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice::setFileNameForecastCreationDateTimePattern));
        // The element must carry this namespace to be matched on reading.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one value for this field.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _fileNameForecastCreationDateTimePattern
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Minimum length 1 rejects an empty element. Because the field is not marked required,
            // leaving the element out is still allowed.
            typeValidator.setMinLength(1);
            // Whitespace is kept as written and counts toward length, so a single space passes the
            // minimum length of 1.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _fileNameForecastCreationDateTimePatternFromZip
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameForecastCreationDateTimePatternFromZip", "fileNameForecastCreationDateTimePatternFromZip", org.exolab.castor.xml.NodeType.Element);
        // Mapped with the same rules as the non-zip pattern: immutable, single-valued, same
        // namespace.
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice::getFileNameForecastCreationDateTimePatternFromZip, TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice::setFileNameForecastCreationDateTimePatternFromZip));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _fileNameForecastCreationDateTimePatternFromZip
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty zip pattern fails validation, just like the other pattern.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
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
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so every mapped field is declared in this constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is supplied.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        // xmlName is never assigned, so this returns null.
        return xmlName;
    }

}
