/*
 * Castor class descriptor for ModuleInstancePermissionComplexType, mapping its two string fields
 * to XML attributes in the fews namespace. The constructor builds one field descriptor for each
 * field, links it to the matching getter and setter, and attaches a validator that requires the
 * value and limits its length. The Marshaller, the Unmarshaller and the Validator read this
 * metadata when they process that class.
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

public class ModuleInstancePermissionComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    /**
     * The field descriptors are registered with addFieldDescriptor in this order: id first, then
     * viewPermission.
     */
    @SuppressWarnings("unchecked")
    public ModuleInstancePermissionComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleInstancePermissionComplexType";

        XMLFieldDescriptorImpl desc = null;
        XmlFieldGetterSetter handler = null;
        FieldValidator fieldValidator = null;
        // Binds the Java field "_id" to an XML attribute named "id"; the handler below reads and
        // writes it through the bean's getter and setter.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ModuleInstancePermissionComplexType::getId, ModuleInstancePermissionComplexType::setId);
        desc.setRequired(true);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        // Validation code for: _id
        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired makes a missing id a validation error.
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            // Together with the next two lines, accepts a string of 1 to 64 characters and keeps
            // its whitespace as it is, so "a" passes while an empty string or a 65-character
            // string fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        // The viewPermission field reuses the same variables and follows the same steps and limits
        // as the id.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ModuleInstancePermissionComplexType::getViewPermission, ModuleInstancePermissionComplexType::setViewPermission);
        desc.setRequired(true);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        // Validation code for: _viewPermission
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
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
        return nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own type validator, so validation goes through the field
     * validators that the constructor registered.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
