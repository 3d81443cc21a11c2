package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class LocationAttributesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "locationAttributesComplexType";
    private XMLFieldDescriptor identity;

    public LocationAttributesComplexTypeDescriptor() {
        super();
        // A sequence compositor: child elements are expected in their declared order.
        this.setCompositorAsSequence();
        Object fieldExtendedDescriptor = null;
        Object fieldExtendedDescriptor1 = null;
        Object fieldValidator = null;
        // Binds the list field _attributeIdList to repeated attributeId elements whose values are
        // Strings.
        XMLFieldDescriptorImpl attributeIdDescriptor = new XMLFieldDescriptorImpl(String.class, "_attributeIdList", "attributeId", NodeType.Element);
        attributeIdDescriptor.setImmutable(true);
        // The handler reads existing values through getAttributeId and appends each parsed element
        // through addAttributeId, so unmarshalling adds ids in document order.
        XmlListFieldHandler collectionHandler = new XmlListFieldHandler<LocationAttributesComplexType, java.lang.String>(LocationAttributesComplexType::getAttributeId, LocationAttributesComplexType::addAttributeId);
        attributeIdDescriptor.setHandler(collectionHandler);
        attributeIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        attributeIdDescriptor.setRequired(true);
        // Multivalued: the element may repeat, and each occurrence becomes one list entry.
        attributeIdDescriptor.setMultivalued(true);
        this.addFieldDescriptor(attributeIdDescriptor);
        // At least one attributeId must be present, and each must be 1 to 64 characters with
        // whitespace preserved; an empty id or one of 65 characters fails validation.
        FieldValidator attributeIdValidator = new FieldValidator();
        attributeIdValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        attributeIdValidator.setValidator(stringValidator);
        attributeIdDescriptor.setValidator(attributeIdValidator);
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
        return LocationAttributesComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
