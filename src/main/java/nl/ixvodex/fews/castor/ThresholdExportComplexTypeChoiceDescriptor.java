package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ThresholdExportComplexTypeChoiceDescriptor.
 * 
 */

@SuppressWarnings( { "unused" })
public class ThresholdExportComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ThresholdExportComplexTypeChoiceDescriptor() {
        super();
        // Marks the two fields as alternatives of an XML choice, so validation expects only one of
        // them per instance.
        setCompositorAsChoice();
        FieldValidator fieldValidator = null;
        TypeValidator typeValidator = null;

        XMLFieldDescriptorImpl dataFeedIdField = new XMLFieldDescriptorImpl(java.lang.String.class,
                                                                            "_dataFeedId",
                                                                            "dataFeedId",
                                                                            org.exolab.castor.xml.NodeType.Element);
        // A String cannot be filled in after creation, so Castor sets the whole value through the
        // handler.
        dataFeedIdField.setImmutable(true);
        dataFeedIdField.setHandler(new XmlFieldGetterSetter(ThresholdExportComplexTypeChoice::getDataFeedId,
                                                            ThresholdExportComplexTypeChoice::setDataFeedId));
        // Same namespace as nsURI, so the child elements are matched in the class's namespace.
        dataFeedIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dataFeedIdField.setMultivalued(false);
        addFieldDescriptor(dataFeedIdField);
        // -- set custom validation for XML Schema type
        fieldValidator = new FieldValidator();
        StringValidator dataFeedIdFieldValidator = new StringValidator();

        // dataFeedId must be 1 to 64 characters, so an empty element fails validation.
        dataFeedIdFieldValidator.setMinLength(1);
        dataFeedIdFieldValidator.setMaxLength(64);
        // Whitespace is kept as written. Leading or trailing spaces count toward the 64-character
        // limit and become part of the id.
        dataFeedIdFieldValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(dataFeedIdFieldValidator);
        dataFeedIdField.setValidator(fieldValidator);

        XMLFieldDescriptorImpl disableDataFeedInfoField = new XMLFieldDescriptorImpl(EmptyElement.class,
                                                                                     "_disableDataFeedInfo",
                                                                                     "disableDataFeedInfo",
                                                                                     org.exolab.castor.xml.NodeType.Element);
        // The factory lets Castor create an EmptyElement when the element is read, since the
        // element has no content to build it from.
        disableDataFeedInfoField.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdExportComplexTypeChoice::getDisableDataFeedInfo,
                                                                                ThresholdExportComplexTypeChoice::setDisableDataFeedInfo,
                                                                                EmptyElement::new));
        disableDataFeedInfoField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        disableDataFeedInfoField.setMultivalued(false);
        addFieldDescriptor(disableDataFeedInfoField);
        // -- set custom validation for XML Schema type

        fieldValidator = new FieldValidator();

        // No type validator is attached, because an empty element has no content to check.
        disableDataFeedInfoField.setValidator(fieldValidator);
    }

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
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field descriptor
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
        return ThresholdExportComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as
     *         XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     *         ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the class-level validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
