/*
 * Tells Castor how GeneratedReportsComplexType is read from and written to XML. It has one
 * repeated relativeFilePath element in the archive namespace. At least one such element is
 * required, and each value is checked for length and surrounding whitespace. The constructor
 * builds that single field descriptor. The overridden getters return fixed class-level values, and
 * getValidator hands back the descriptor itself, so validation runs through the field's validator.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor XML mapping for GeneratedReportsComplexType (the form of AppliedModifiersComplexTypeDescriptor), a sequence of repeated relativeFilePath
 * elements in the archive namespace.
 */
public class GeneratedReportsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "GeneratedReportsComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public GeneratedReportsComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        desc = new XMLFieldDescriptorImpl(String.class, "_relativeFilePathList", "relativeFilePath", NodeType.Element);
        desc.setImmutable(true);
        // The list handler appends one String per relativeFilePath element through
        // addRelativeFilePath, and reads the values back through getRelativeFilePath when
        // marshalling.
        handler = (new XmlListFieldHandler<GeneratedReportsComplexType, String>(GeneratedReportsComplexType::getRelativeFilePath, GeneratedReportsComplexType::addRelativeFilePath));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        //-- validation code for: _relativeFilePathList

        fieldValidator = new FieldValidator();
        // Together with setRequired above, a document with zero relativeFilePath elements fails
        // validation.
        fieldValidator.setMinOccurs(1);
        { //-- start of local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            typeValidator.setMaxLength(255);
            // Each value may be at most 255 characters. The pattern accepts either one
            // non-whitespace character or text that starts and ends with non-whitespace. Since
            // whitespace is preserved, "reports/a.txt" is meant to pass while " reports/a.txt" is
            // not.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }//-- end of local scope
        desc.setValidator(fieldValidator);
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
        return GeneratedReportsComplexType.class;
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
