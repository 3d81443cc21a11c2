package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class LocationAttributesChoiceDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LocationAttributesChoice";
    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private XMLFieldDescriptor identity;

    public LocationAttributesChoiceDescriptor() {
        super();
        // A choice compositor means an instance is expected to carry one of the two elements
        // below, even though each is marked required on its own.
        this.setCompositorAsChoice();
        Object fieldExtendedDescriptor = null;
        Object fieldExtendedDescriptor1 = null;
        Object fieldValidator = null;
        // Binds the Java field _attribute to the child element named attribute.
        XMLFieldDescriptorImpl attributeDescriptor = new XMLFieldDescriptorImpl(LocationAttributeComplexType.class, "_attribute", "attribute", NodeType.Element);
        // The getter and setter move the value in and out of the object; the constructor reference
        // gives Castor a fresh LocationAttributeComplexType to fill while unmarshalling.
        XmlFieldGetterSetterNewInstance varFieldHandlerFactory = new XmlFieldGetterSetterNewInstance(LocationAttributesChoice::getAttribute, LocationAttributesChoice::setAttribute, LocationAttributeComplexType::new);
        attributeDescriptor.setHandler(varFieldHandlerFactory);
        attributeDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        attributeDescriptor.setRequired(true);
        attributeDescriptor.setMultivalued(false);
        this.addFieldDescriptor(attributeDescriptor);
        FieldValidator attributeValidator = new FieldValidator();
        attributeValidator.setMinOccurs(1);
        attributeDescriptor.setValidator(attributeValidator);
        // Same setup as for attribute, here binding _attributesTable to the attributesTable
        // element with its own handler and validator.
        XMLFieldDescriptorImpl attributesTableDescriptor = new XMLFieldDescriptorImpl(LocationAttributeTableComplexType.class, "_attributesTable", "attributesTable", NodeType.Element);
        XmlFieldGetterSetterNewInstance varFieldHandlerFactory1 = new XmlFieldGetterSetterNewInstance(LocationAttributesChoice::getAttributesTable, LocationAttributesChoice::setAttributesTable, LocationAttributeTableComplexType::new);
        attributesTableDescriptor.setHandler(varFieldHandlerFactory1);
        attributesTableDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        attributesTableDescriptor.setRequired(true);
        attributesTableDescriptor.setMultivalued(false);
        this.addFieldDescriptor(attributesTableDescriptor);
        FieldValidator attributesTableValidator = new FieldValidator();
        attributesTableValidator.setMinOccurs(1);
        attributesTableDescriptor.setValidator(attributesTableValidator);
    }

    /**
     * Returns null, so no access mode is set for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the class extends no other described type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return LocationAttributesChoice.class;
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
