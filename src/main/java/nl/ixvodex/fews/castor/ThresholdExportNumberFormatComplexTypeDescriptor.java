/*
 * Describes to Castor how ThresholdExportNumberFormatComplexType maps to XML. The constructor
 * registers two optional string fields through add: id as an attribute and pattern as an element.
 * Both use plain getter/setter handlers. The overridden getters return fixed metadata: the Java
 * class, namespace URI and XML name, with no prefix, identity or parent descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of ThresholdExportNumberFormatComplexType: the XML names of the fields that ThresholdExport reads from its module config
 * file.
 */
public class ThresholdExportNumberFormatComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * This field is never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ThresholdExportNumberFormatComplexType";

    /**
     * This field stays null, so getIdentity reports that the class has no identity field.
     */
    private XMLFieldDescriptor identity;

    public ThresholdExportNumberFormatComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        // id is declared as an Attribute, so add skips the namespace step for it. Only the pattern
        // element gets the namespace URI.
        add(java.lang.String.class, "_id", "id", NodeType.Attribute, new XmlFieldGetterSetter(ThresholdExportNumberFormatComplexType::getId, ThresholdExportNumberFormatComplexType::setId), false);
        add(java.lang.String.class, "_pattern", "pattern", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportNumberFormatComplexType::getPattern, ThresholdExportNumberFormatComplexType::setPattern), false);
    }

    /**
     * Builds and registers one field descriptor. String fields are made immutable, and every field
     * gets a validator with minOccurs 0, making it optional.
     */
    private void add(Class<?> type, String fieldName, String xmlName, NodeType nodeType, FieldHandler handler, boolean multivalued) {
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, fieldName, xmlName, nodeType);
        if (type == java.lang.String.class) desc.setImmutable(true);
        desc.setHandler(handler);
        if (nodeType == NodeType.Element) desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(multivalued);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returning null means the described type has no parent descriptor.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdExportNumberFormatComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Because this descriptor returns itself, it also acts as the type validator for the
        // class.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
