/*
 * Describes to Castor how an OpenPdfFileComplexType maps to XML: a required filename element
 * followed by an optional bookmark element, both strings in the fews namespace. Each field binds a
 * getter and setter on OpenPdfFileComplexType and carries a validator that checks length,
 * whitespace and pattern during validation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 *             Definition for PDF or HTML file for opening in an external application.
 * 			bookmark can be used to jump to a bookmark inside the PDF
 *         
 */
public class OpenPdfFileComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "OpenPdfFileComplexType";
    private XMLFieldDescriptor identity;

    public OpenPdfFileComplexTypeDescriptor() {
        // A sequence means filename comes before bookmark in the XML.
        setCompositorAsSequence();
        Object unused = null;
        Object unused_0 = null;
        Object unused_1 = null;
        XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_filename", "filename", NodeType.Element);
        // The String value is flagged immutable, so the setter is given a whole new value rather
        // than an object changed in place.
        fieldDescriptor.setImmutable(true);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(OpenPdfFileComplexType::getFilename, OpenPdfFileComplexType::setFilename);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 means a missing filename makes validate fail and
        // isValid return false.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        FieldValidator fieldDescriptorValidator = new FieldValidator();
        fieldDescriptorValidator.setMinOccurs(1);
        StringValidator typeValidator = new StringValidator();
        // A filename of 256 characters fails validation; 255 passes.
        typeValidator.setMaxLength(255);
        // With preserve, spaces are kept as written before the checks run, so " report.pdf" keeps
        // its leading space and then fails the pattern below.
        typeValidator.setWhiteSpace("preserve");
        // The value must be a single non-space character, or start and end with non-space
        // characters: "a" and "my file.pdf" match, while "file.pdf " fails.
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldDescriptorValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldDescriptorValidator);

        XMLFieldDescriptorImpl fieldDescriptor_0 = new XMLFieldDescriptorImpl(String.class, "_bookmark", "bookmark", NodeType.Element);
        fieldDescriptor_0.setImmutable(true);
        XmlFieldGetterSetter handler_0 = new XmlFieldGetterSetter(OpenPdfFileComplexType::getBookmark, OpenPdfFileComplexType::setBookmark);
        fieldDescriptor_0.setHandler(handler_0);
        fieldDescriptor_0.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired and no minOccurs, so the bookmark may be absent.
        fieldDescriptor_0.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_0);

        FieldValidator fieldDescriptorValidator_0 = new FieldValidator();
        StringValidator typeValidator_0 = new StringValidator();
        // With only whitespace handling set, any bookmark string passes, including an empty one.
        typeValidator_0.setWhiteSpace("preserve");
        fieldDescriptorValidator_0.setValidator(typeValidator_0);
        fieldDescriptor_0.setValidator(fieldDescriptorValidator_0);

    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return OpenPdfFileComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
