/*
 * Tells Castor how to map PiFileGeneratorGeneralComplexType to and from XML in the fews namespace.
 * The constructor registers four string element fields, workDir, diagnosticFile, dateFormat and
 * geoDatum, each read and written through the bean's getter and setter method references. The
 * remaining methods report the fixed XML name, namespace and Java class, and null for values
 * Castor asks for that this type does not have.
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

/**
 * Castor descriptor for the general element: workDir, diagnosticFile, dateFormat and geoDatum, elements in the fews namespace; only workDir is required.
 */
public class PiFileGeneratorGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PiFileGeneratorGeneralComplexType";
    private XMLFieldDescriptor identity;

    public PiFileGeneratorGeneralComplexTypeDescriptor() {
        super();
        // Marks the content model as a sequence, so the four elements follow the order in which
        // they are registered below; reordering the addFieldDescriptor calls changes that order.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl idField;
        idField = new XMLFieldDescriptorImpl(String.class, "_workDir", "workDir", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorGeneralComplexType::getWorkDir, PiFileGeneratorGeneralComplexType::setWorkDir));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Only workDir is marked required, so validation reports it when absent, while the other
        // three elements may be left out.
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Each field gets a plain FieldValidator after registration; it is set on the same
        // descriptor object that was just added.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorGeneralComplexType::getDiagnosticFile, PiFileGeneratorGeneralComplexType::setDiagnosticFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_dateFormat", "dateFormat", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorGeneralComplexType::getDateFormat, PiFileGeneratorGeneralComplexType::setDateFormat));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorGeneralComplexType::getGeoDatum, PiFileGeneratorGeneralComplexType::setGeoDatum));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means this type has no base-type descriptor to inherit fields from.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null: the type has no identity
        // field.
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return PiFileGeneratorGeneralComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is given and only the namespace URI identifies
        // the elements.
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, so instances are checked against the
        // field descriptors registered above, such as the required workDir.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
