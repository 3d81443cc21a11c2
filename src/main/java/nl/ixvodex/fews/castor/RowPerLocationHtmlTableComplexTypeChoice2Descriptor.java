package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexTypeChoice2Descriptor.
 */
@SuppressWarnings("all")
public class RowPerLocationHtmlTableComplexTypeChoice2Descriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RowPerLocationHtmlTableComplexTypeChoice2Descriptor() {
        super();
        // This namespace is returned by getNameSpaceURI for the class itself. Each field
        // descriptor below sets the same URI on its own, so a change here must also be made there.
        nsURI = "http://www.ixvodex.nl/fews";

        org.exolab.castor.mapping.AccessMode acc = null;
        java.lang.reflect.Field typeField = null;
        java.lang.reflect.Method[] typeMethods = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- set grouping compositor
        setCompositorAsChoice();
        // -- initialize element and attribute fields

        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.FunctionColumnComplexType.class,
                "_columnList", "column",
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole column list through getColumn and adds each
        // unmarshalled element through addColumn. New elements are built with the no-argument
        // FunctionColumnComplexType constructor.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RowPerLocationHtmlTableComplexTypeChoice2, nl.ixvodex.fews.castor.FunctionColumnComplexType>(
                                RowPerLocationHtmlTableComplexTypeChoice2::getColumn,
                                RowPerLocationHtmlTableComplexTypeChoice2::addColumn,
                                FunctionColumnComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with multivalued means that when this branch of the choice is taken it
        // must hold at least one "column" element.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        // -- validation code for: _columnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Min occurs 1 is what actually rejects an empty column list during validation.
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        // The same local is reused for the second branch. The first descriptor was already added,
        // so reassigning the variable leaves it unchanged.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.HtmlColumnComplexType.class,
                "_htmlColumnList", "htmlColumn",
                org.exolab.castor.xml.NodeType.Element);
        // This handler works like the column handler, using the htmlColumn accessors and the
        // HtmlColumnComplexType constructor.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RowPerLocationHtmlTableComplexTypeChoice2, nl.ixvodex.fews.castor.HtmlColumnComplexType>(
                                RowPerLocationHtmlTableComplexTypeChoice2::getHtmlColumn,
                                RowPerLocationHtmlTableComplexTypeChoice2::addHtmlColumn,
                                HtmlColumnComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        // -- validation code for: _htmlColumnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // As with "column", an empty htmlColumn list fails validation when this branch is used.
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value (can be null)
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice2.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // The class never assigns nsPrefix, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // The class never assigns xmlName, so the group has no element name of its own here.
        return xmlName;
    }

}
