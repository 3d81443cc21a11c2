/*
 * Tells Castor that an ActivityModuleInstancePropertyComplexType is written as an element named
 * ActivityModuleInstancePropertyComplexType in the fews namespace, carrying two required string
 * attributes, key and attributeId. The constructor builds one field descriptor per attribute,
 * wires it to the bean's getter and setter, marks it required and attaches a length-checking
 * validator. The getters after it expose the namespace, name and Java class that Castor asks for
 * when marshalling, unmarshalling or validating.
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

public class ActivityModuleInstancePropertyComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * The field initializer and the constructor both set this same name, so a rename must change
     * both.
     */
    private String xmlName = "ActivityModuleInstancePropertyComplexType";
    private XMLFieldDescriptor identity;

    public ActivityModuleInstancePropertyComplexTypeDescriptor() {
        super();
        xmlName = "ActivityModuleInstancePropertyComplexType";
        Class extendsClass = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                String.class,
                "_key",
                "key",
                NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ActivityModuleInstancePropertyComplexType::getKey, ActivityModuleInstancePropertyComplexType::setKey));
        // Required together with minOccurs 1 below means validation fails when key is null.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
            StringValidator fieldValidator_1_1 = new StringValidator();
            // Each attribute must be 1 to 64 characters with whitespace kept as written: "" fails,
            // "k" passes, and a 65-character value fails.
            fieldValidator_1_1.setMinLength(1);
            fieldValidator_1_1.setMaxLength(64);
            fieldValidator_1_1.setWhiteSpace("preserve");
            fieldValidator.setValidator(fieldValidator_1_1);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_attributeId",
                "attributeId",
                NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ActivityModuleInstancePropertyComplexType::getAttributeId, ActivityModuleInstancePropertyComplexType::setAttributeId));
        // Same rules as key: attributeId is mandatory and bounded to 1 to 64 characters.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
            StringValidator fieldValidator_3_3 = new StringValidator();
            fieldValidator_3_3.setMinLength(1);
            fieldValidator_3_3.setMaxLength(64);
            fieldValidator_3_3.setWhiteSpace("preserve");
            fieldValidator.setValidator(fieldValidator_3_3);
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
        // identity is never assigned, so this returns null.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ActivityModuleInstancePropertyComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor itself validates instances, applying the two field validators registered
        // in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
