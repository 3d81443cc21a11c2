/*
 * Maps a PRTFItemComplexType object to the PRTFItemComplexType element in the fews namespace, for
 * use by the Castor XML framework. The key, data and description elements are registered in
 * sequence order. Only key is required, and it must be 1 to 64 characters. data is a nested
 * object, created on demand while unmarshalling and then described by its own type's descriptor.
 * description is an optional free-length string.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PRTFItemComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PRTFItemComplexTypeDescriptor() {
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PRTFItemComplexType";
        // Sequence order follows the addFieldDescriptor calls: key, then data, then description.
        this.setCompositorAsSequence();
        java.lang.Object _forExample = null;
        java.lang.Object _toBeUsedForResolving = null;
        java.lang.Object _toBeUsedForUnmarshalling = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFItemComplexType::getKey, PRTFItemComplexType::setKey));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1, so an item without a key fails validation. An empty key also
        // fails, because of the minimum length of 1.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        fv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(ParameterDataComplexType.class, "_data", "data", NodeType.Element);
        // When a data element is read, the factory creates a new ParameterDataComplexType, which
        // setData then stores on the item.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PRTFItemComplexType::getData, PRTFItemComplexType::setData, ParameterDataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // A validator with no rules, so data may be omitted and its contents are checked only by
        // its own descriptor.
        fv = new FieldValidator();
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFItemComplexType::getDescription, PRTFItemComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        // The key's validator is not reused: a new StringValidator with no length limits is built
        // here, so description may be empty or of any length, and its whitespace is kept as is.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return PRTFItemComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Returns the descriptor itself, so validating an item applies the field validators above.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
