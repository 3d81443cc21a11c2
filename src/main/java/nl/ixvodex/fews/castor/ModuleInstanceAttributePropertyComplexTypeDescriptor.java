/*
 * Castor class descriptor that maps ModuleInstanceAttributePropertyComplexType to an XML type in
 * the fews namespace with three required string attributes: key, moduleInstanceId and attributeId.
 * The constructor builds one field descriptor per attribute, binds it to the model's getter and
 * setter, and attaches a validator. That validator requires exactly one occurrence and a length of
 * 1 to 64 characters. The remaining methods return the fixed class, name and namespace that Castor
 * looks up when marshalling, unmarshalling or validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ModuleInstanceAttributePropertyComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * nsPrefix is never assigned, so getNameSpacePrefix returns null and Castor receives no
     * preferred prefix for nsURI.
     */
    private String nsPrefix, nsURI;
    private String xmlName;
    /**
     * Never assigned, so getIdentity returns null: the mapped type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public ModuleInstanceAttributePropertyComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleInstanceAttributePropertyComplexType";


        // One variable is reused for all three attributes. Each descriptor is registered with
        // addFieldDescriptor before its validator is attached, which still takes effect because
        // the same object reference is updated afterwards.
        XMLFieldDescriptorImpl deacriptions;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        deacriptions = new XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", NodeType.Attribute);
        deacriptions.setImmutable(true);
        // Binds the XML attribute to the model's getter and setter, so values move through those
        // accessors rather than through direct field access.
        deacriptions.setHandler(new XmlFieldGetterSetter(
                ModuleInstanceAttributePropertyComplexType::getKey,
                ModuleInstanceAttributePropertyComplexType::setKey));
        deacriptions.setRequired(true);
        addFieldDescriptor(deacriptions);

        //-- validation code for: _key
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true) above, a missing key attribute fails validation.
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator list = new org.exolab.castor.xml.validators.StringValidator();
        // Accepted lengths are 1 to 64 characters: "" fails, "a" passes and a 65-character key
        // fails. Whitespace is kept as written rather than collapsed.
        list.setMinLength(1);
        list.setMaxLength(64);
        list.setWhiteSpace("preserve");
        fieldValidator.setValidator(list);
        deacriptions.setValidator(fieldValidator);
        //-- initialize attribute descriptors

        deacriptions = new XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", NodeType.Attribute);
        deacriptions.setImmutable(true);
        deacriptions.setHandler(new XmlFieldGetterSetter(
                ModuleInstanceAttributePropertyComplexType::getModuleInstanceId,
                ModuleInstanceAttributePropertyComplexType::setModuleInstanceId));
        deacriptions.setRequired(true);
        addFieldDescriptor(deacriptions);

        //-- validation code for: _moduleInstanceId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The same rules as for key apply: the attribute must be present and 1 to 64 characters
        // long.
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator list2 = new org.exolab.castor.xml.validators.StringValidator();
        list2.setMinLength(1);
        list2.setMaxLength(64);
        list2.setWhiteSpace("preserve");
        fieldValidator.setValidator(list2);
        deacriptions.setValidator(fieldValidator);
        //-- initialize attribute descriptors

        deacriptions = new XMLFieldDescriptorImpl(java.lang.String.class, "_attributeId", "attributeId", NodeType.Attribute);
        deacriptions.setImmutable(true);
        deacriptions.setHandler(new XmlFieldGetterSetter(
                ModuleInstanceAttributePropertyComplexType::getAttributeId,
                ModuleInstanceAttributePropertyComplexType::setAttributeId));
        deacriptions.setRequired(true);
        addFieldDescriptor(deacriptions);

        //-- validation code for: _attributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // attributeId follows the same presence and 1 to 64 character length rules as the two
        // attributes above.
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator list3 = new org.exolab.castor.xml.validators.StringValidator();
        list3.setMinLength(1);
        list3.setMaxLength(64);
        list3.setWhiteSpace("preserve");
        fieldValidator.setValidator(list3);
        deacriptions.setValidator(fieldValidator);
    }


    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the type extends no other mapped class, so Castor looks for no
     * inherited fields.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ModuleInstanceAttributePropertyComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, so type-level validation runs through XMLClassDescriptorImpl
     * using the field validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
