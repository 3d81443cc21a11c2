/*
 * Describes to Castor how ReportDisplayChartComplexType maps to XML. The constructor registers six
 * field descriptors in order: id, width and height as attributes, then displayId, fileName and
 * fileFormat as elements in the fews namespace. Each descriptor reaches the bean through
 * method-reference getters and setters and carries a FieldValidator with that field's limits. The
 * overridden getters return fixed metadata, and getValidator hands back the descriptor itself, so
 * validating a chart runs the validators built here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ReportDisplayChartComplexTypeDescriptor.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReportDisplayChartComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private String nsPrefix;

    /** Field nsURI. */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private String xmlName = "ReportDisplayChartComplexType";

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Constructor.
     */
    public ReportDisplayChartComplexTypeDescriptor() {
        super();

        // Sequence compositor: displayId, fileName and fileFormat are expected in the order their
        // descriptors are added below.
        this.setCompositorAsSequence();
        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id",
                        org.exolab.castor.xml.NodeType.Attribute);
        // One validator variable serves the id attribute and is reassigned for width and height,
        // so each descriptor gets its own new instance.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Immutable marks String as a value that is replaced as a whole on unmarshal rather than
        // updated in place.
        desc.setImmutable(true);
        // -- initialize attribute descriptors

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getId,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setId));

        // Required plus minOccurs 1 means marshalling or validating a chart whose id was never set
        // fails.
        desc.setRequired(true);

        this.addFieldDescriptor(desc);

        // -- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);

        org.exolab.castor.xml.validators.StringValidator stringValidator = null;
        stringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Id length must be 1 to 64: "" fails, a 65-character id fails, "c1" passes.
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        // Whitespace is preserved, so " c1 " counts as four characters and keeps its spaces.
        stringValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);

        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_width", "width",
                        org.exolab.castor.xml.NodeType.Attribute);

        // hasWidth is passed with the getter and setter so presence can be read from the
        // _has_width flag, which only setWidth sets; a fresh object with width 0 has the flag
        // false.
        desc2.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getWidth,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::hasWidth,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setWidth));

        desc2.setRequired(true);

        this.addFieldDescriptor(desc2);

        // -- validation code for: _width
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // No minimum or maximum is set on this IntegerValidator, so beyond presence any int width
        // is accepted.
        org.exolab.castor.xml.validators.IntegerValidator intValidator2 = new org.exolab.castor.xml.validators.IntegerValidator();
        fieldValidator.setValidator(intValidator2);
        desc2.setValidator(fieldValidator);

        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc3 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_height", "height",
                        org.exolab.castor.xml.NodeType.Attribute);

        // Same scheme as width: hasHeight reports whether setHeight has been called.
        desc3.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getHeight,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::hasHeight,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setHeight));

        desc3.setRequired(true);

        this.addFieldDescriptor(desc3);

        // -- validation code for: _height
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // Height is likewise unbounded here.
        org.exolab.castor.xml.validators.IntegerValidator intValidator3 = new org.exolab.castor.xml.validators.IntegerValidator();
        fieldValidator.setValidator(intValidator3);
        desc3.setValidator(fieldValidator);

        // -- initialize element descriptors

        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc4 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayId",
                        "displayId", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.FieldValidator fieldValidator4 = null;
        desc4.setImmutable(true);

        desc4.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getDisplayId,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setDisplayId));

        // Elements need this namespace URI set on their own descriptor; the class-level nsURI
        // below does not cover it.
        desc4.setNameSpaceURI("http://www.ixvodex.nl/fews");

        // displayId is the only element marked required, and its validator also has minOccurs 1.
        desc4.setRequired(true);

        desc4.setMultivalued(false);
        this.addFieldDescriptor(desc4);

        // -- validation code for: _displayId
        fieldValidator4 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator4.setMinOccurs(1);

        org.exolab.castor.xml.validators.StringValidator stringValidator4 = null;
        stringValidator4 = new org.exolab.castor.xml.validators.StringValidator();
        // Same 1 to 64 length limits with preserved whitespace as the id attribute.
        stringValidator4.setMinLength(1);
        stringValidator4.setMaxLength(64);
        stringValidator4.setWhiteSpace("preserve");

        fieldValidator4.setValidator(stringValidator4);
        desc4.setValidator(fieldValidator4);

        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc5 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName",
                        "fileName", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.FieldValidator fieldValidator5 = null;
        desc5.setImmutable(true);

        desc5.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getFileName,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setFileName));

        desc5.setNameSpaceURI("http://www.ixvodex.nl/fews");

        // Unlike displayId, neither setRequired nor setMinOccurs is called for fileName, so it is
        // left at the descriptor defaults.
        desc5.setMultivalued(false);
        this.addFieldDescriptor(desc5);

        // -- validation code for: _fileName
        fieldValidator5 = new org.exolab.castor.xml.FieldValidator();

        org.exolab.castor.xml.validators.StringValidator stringValidator5 = null;
        stringValidator5 = new org.exolab.castor.xml.validators.StringValidator();
        // No minimum length is set, but the pattern below needs at least one character.
        stringValidator5.setMaxLength(255);
        stringValidator5.setWhiteSpace("preserve");
        // Pattern accepts one non-whitespace character, or text that starts and ends with
        // non-whitespace: "a" and "chart 1" pass, " chart" and "chart " fail.
        stringValidator5.addPattern("([^\\s])|([^\\s].*[^\\s])");

        fieldValidator5.setValidator(stringValidator5);
        desc5.setValidator(fieldValidator5);

        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc6 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        nl.ixvodex.fews.castor.types.ImageFormatStringType.class, "_fileFormat", "fileFormat",
                        org.exolab.castor.xml.NodeType.Element);

        // Plain getter/setter pair, wrapped in the next step rather than set directly as the
        // handler.
        final org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::getFileFormat,
                nl.ixvodex.fews.castor.ReportDisplayChartComplexType::setFileFormat);

        // EnumFieldHandler converts between ImageFormatStringType values and their XML text
        // through the wrapped getter and setter.
        desc6.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
                nl.ixvodex.fews.castor.types.ImageFormatStringType.class, getterSetter));

        desc6.setImmutable(true);

        desc6.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc6.setMultivalued(false);
        this.addFieldDescriptor(desc6);

        // -- validation code for: _fileFormat
        final org.exolab.castor.xml.FieldValidator fieldValidator6 = new org.exolab.castor.xml.FieldValidator();
        // This validator gets neither a type validator nor minOccurs, so no format-specific rule
        // is added here.
        desc6.setValidator(fieldValidator6);
    }

    // -----------/
    // - Methods -/
    // -----------/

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
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor: every field is declared in this constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Nothing in this class assigns identity, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Ties the descriptor to the bean class that Unmarshaller instantiates and Marshaller
        // reads.
        return nl.ixvodex.fews.castor.ReportDisplayChartComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so null is returned and no particular prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so validation walks the field validators
        // set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Element name used for this type when no other name is supplied.
        return xmlName;
    }

}
