/*
 * Describes to Castor how LogContentComplexType maps to XML: an element named
 * LogContentComplexType in the namespace set below, carrying two required attributes, format and
 * columnSeparator. The constructor builds one field descriptor per attribute, wires it to the
 * bean's getter and setter through method references, and attaches a FieldValidator to it. The
 * remaining methods return the values fixed in the constructor, and getValidator returns the
 * descriptor itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LogContentComplexTypeDescriptor.
 */
@SuppressWarnings({ "all" })
public class LogContentComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    // Neither nsPrefix nor identity is assigned in this class, so getNameSpacePrefix and
    // getIdentity return null.
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogContentComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LogContentComplexType";
        
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize attribute descriptors
        
        //-- _format
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.types.LogContentFormatStringType.class, "_format",
            "format", org.exolab.castor.xml.NodeType.Attribute);
        // The plain handler moves values between the descriptor and the bean through getFormat and
        // setFormat.
        org.exolab.castor.xml.XmlFieldGetterSetter  fhFormat = new org.exolab.castor.xml.XmlFieldGetterSetter (
            LogContentComplexType::getFormat,
             LogContentComplexType::setFormat
        );
        // EnumFieldHandler wraps the plain handler so that attribute text is converted to and from
        // LogContentFormatStringType values rather than passed on as raw strings.
        descriptor.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LogContentFormatStringType.class, fhFormat));
        descriptor.setImmutable(true);
        // The format attribute is marked required, so a LogContentComplexType element without it
        // is rejected.
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);
        
            // -- validation code for: _format
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // minOccurs 1 makes validation fail when format is null.
            fieldValidator.setMinOccurs(1);
            descriptor.setValidator(fieldValidator);
            
        //-- _columnSeparator
        descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String .class, "_columnSeparator",
            "columnSeparator", org.exolab.castor.xml.NodeType.Attribute);
        descriptor.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter  fhColumnSeparator = new org.exolab.castor.xml.XmlFieldGetterSetter (
            LogContentComplexType::getColumnSeparator,
             LogContentComplexType::setColumnSeparator
        );
        descriptor.setHandler(fhColumnSeparator);
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);
        
            // -- validation code for: _columnSeparator
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // As with format, a null columnSeparator fails validation.
            fieldValidator.setMinOccurs(1);
            {
                //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // A minimum length of 1 rejects an empty separator, so the attribute value ""
                // fails validation.
                typeValidator.setMinLength(1);
                // "preserve" keeps whitespace as written, so a separator made of a single space or
                // a tab survives and is not stripped to an empty string.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            descriptor.setValidator(fieldValidator);
            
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
        // No access mode is given, so Castor falls back to its default.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No superclass descriptor is given, so only the two attribute fields described here are
        // mapped.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field descriptor for this class.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.LogContentComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the name space prefix to use.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the name space URI.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return the validator for this class.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so validation runs the field validators
        // attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
