/*
 * Describes to Castor how AppliedWhatIfComplexType maps to XML: a single required relativeFilePath
 * element in the archive namespace, accessed through the bean's getter and setter and checked by a
 * string validator. The other getters return fixed metadata, and getValidator returns the
 * descriptor itself, so validating the bean applies this rule.
 */
package nl.ixvodex.fews.castor.archive;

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

public class AppliedWhatIfComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "AppliedWhatIfComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public AppliedWhatIfComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        // This field uses the same length and pattern rules as each relativeFilePath entry in
        // AppliedModifiersComplexTypeDescriptor; keep the two in step if the path format changes.
        desc = new XMLFieldDescriptorImpl(String.class, "_relativeFilePath", "relativeFilePath", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AppliedWhatIfComplexType::getRelativeFilePath, AppliedWhatIfComplexType::setRelativeFilePath));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        //-- validation code for: _relativeFilePath
        fieldValidator = new FieldValidator();
        // With setRequired(true), a null path makes validation fail.
        fieldValidator.setMinOccurs(1);
        { //-- start of local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            // The limit is 255 characters; there is no minimum length, yet an empty string still
            // fails the pattern below because both alternatives need a non-space character.
            typeValidator.setMaxLength(255);
            // The pattern blocks leading and trailing whitespace while allowing it inside: "a" and
            // "run 1/x" pass, while " x" and "x " fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        //-- end of local scope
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
        return AppliedWhatIfComplexType.class;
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
