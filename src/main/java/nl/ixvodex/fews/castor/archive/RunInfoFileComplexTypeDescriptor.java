/*
 * Tells Castor how to marshal and unmarshal RunInfoFileComplexType: one sequence with a single
 * String element, accessed through the bean's getter and setter. The remaining methods report the
 * Java class, the schema name and the namespace. They report no prefix, identity, access mode or
 * parent descriptor.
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

/**
 * Castor XML mapping for RunInfoFileComplexType, whose only child is one relativeFilePath element in
 * the archive namespace (the form of AppliedWhatIfComplexTypeDescriptor).
 */
public class RunInfoFileComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "RunInfoFileComplexType";
    /**
     * identity and nsPrefix are never assigned, so getIdentity and getNameSpacePrefix return null.
     */
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public RunInfoFileComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_relativeFilePath", "relativeFilePath", NodeType.Element);
        desc.setImmutable(true);
        // getRelativeFilePath supplies the value when marshalling, and setRelativeFilePath stores
        // the element text when unmarshalling.
        desc.setHandler(new XmlFieldGetterSetter(RunInfoFileComplexType::getRelativeFilePath, RunInfoFileComplexType::setRelativeFilePath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        // Together with setRequired, minOccurs 1 makes a missing relativeFilePath fail validation.
        // No StringValidator is attached, so the text has no length or pattern check.
        fieldValidator.setMinOccurs(1);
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
        return RunInfoFileComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator, using the field validator set in the
        // constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
