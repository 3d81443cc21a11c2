/*
 * Tells Castor how ModuleInstanceIdComplexType maps to XML in the fews namespace: one required
 * string attribute, moduleInstanceID, read and written through the bean's getter and setter. The
 * constructor builds that field descriptor and attaches a validator that limits the value to 1 to
 * 64 characters. getValidator returns the descriptor itself, so validating the bean runs these
 * field checks.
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

public class ModuleInstanceIdComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ModuleInstanceIdComplexType";
    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public ModuleInstanceIdComplexTypeDescriptor() {
        super();
        final XMLFieldDescriptorImpl idField;
        final FieldValidator fieldValidator;
        final StringValidator stringValidator;
        // Mapped as an attribute, so the value is written on the element's start tag rather than
        // as a child element.
        idField = new XMLFieldDescriptorImpl(String.class, "_moduleInstanceID", "moduleInstanceID", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(ModuleInstanceIdComplexType::getModuleInstanceID, ModuleInstanceIdComplexType::setModuleInstanceID));
        idField.setRequired(true);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        // Together with setRequired above, minOccurs 1 makes a null ID fail validation before any
        // length check is reached.
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        // preserve keeps leading and trailing spaces, so they count toward the 64-character limit:
        // " A" has length 2.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        idField.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return ModuleInstanceIdComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is supplied for the namespace.
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
