/*
 * Tells Castor how ReportExportActivityComplexType is laid out in XML: an optional subFolder
 * element followed by an optional moduleInstanceId element, both strings. The constructor
 * registers one field descriptor per element, each with a handler built from the getter and setter
 * method references and a string validator. The overriding getters return the fixed class, XML
 * name and namespace.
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

public class ReportExportActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ReportExportActivityComplexType";
    private XMLFieldDescriptor identity;

    public ReportExportActivityComplexTypeDescriptor() {
        // Sequence compositor: when both elements appear, subFolder must come before
        // moduleInstanceId.
        this.setCompositorAsSequence();
        Object handler = null;
        Object getter = null;
        Object setter = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_subFolder", "subFolder", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportExportActivityComplexType::getSubFolder, ReportExportActivityComplexType::setSubFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // There is no setMinOccurs and no setRequired, so subFolder may be absent. When it is
        // present, it needs at least one character and has no upper length bound.
        FieldValidator fieldValidator = new FieldValidator();
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_moduleInstanceId", "moduleInstanceId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportExportActivityComplexType::getModuleInstanceId, ReportExportActivityComplexType::setModuleInstanceId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // moduleInstanceId is also optional but, unlike subFolder, is capped at 64 characters, so
        // a 65-character value fails while a 1-character value passes.
        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return ReportExportActivityComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returning this makes the field validators registered in the constructor the checks that
     * validation runs.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
