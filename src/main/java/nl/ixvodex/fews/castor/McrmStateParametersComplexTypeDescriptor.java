/*
 * Tells Castor how McrmStateParametersComplexType maps to XML in the fews namespace, as ten String
 * child elements, from snowpackWaterEquivalent through floodplainStorage. Each element is bound to
 * the bean's getter and setter through method references. The constructor builds one field
 * descriptor per element and registers it. The overriding getters then give Castor the Java class,
 * element name, namespace URI and validator. The descriptor keeps no state besides these fixed
 * values and the fields registered at construction.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for McrmStateParametersComplexType: snowpackWaterEquivalent, snowpackDensity, snowpackDepth, interceptionStorage, soilMoistureDeficit, groundWaterStorage, reservoirStorage, reservoirRelease, channelStorage, floodplainStorage, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmStateParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so it stays null and getNameSpacePrefix reports no prefix for this type.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * The same URI is also set on every field below, so the child elements share the type's
     * namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * The element name that getXMLName hands to Castor; it matches the bean's simple class name.
     */
    private String xmlName = "McrmStateParametersComplexType";
    /**
     * Never assigned, so getIdentity returns null: the ten state fields carry no identity.
     */
    private XMLFieldDescriptor identity;

    public McrmStateParametersComplexTypeDescriptor() {
        super();
        // One local is reused for all ten fields, so each block must finish its settings before
        // the next assignment replaces the object it refers to.
        XMLFieldDescriptorImpl idField;
        // Every field in this descriptor uses the same six steps: create with type String and
        // element node type, mark immutable, bind getter and setter, set the namespace, mark
        // single-valued, register, and then attach a FieldValidator.
        idField = new XMLFieldDescriptorImpl(String.class, "_snowpackWaterEquivalent", "snowpackWaterEquivalent", NodeType.Element);
        // String values cannot be changed in place, so the field is marked immutable; the bean
        // gets a whole new value through the setter instead of having an existing one updated.
        idField.setImmutable(true);
        // The method references bind this element to the bean's own accessors, so renaming a bean
        // accessor breaks compilation here rather than failing at run time.
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getSnowpackWaterEquivalent, McrmStateParametersComplexType::setSnowpackWaterEquivalent));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: each of these elements holds one String, not a list.
        idField.setMultivalued(false);
        // Fields are registered in this order, from snowpackWaterEquivalent to floodplainStorage,
        // and that order is this descriptor's field order; moving a block changes it.
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowpackDensity", "snowpackDensity", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getSnowpackDensity, McrmStateParametersComplexType::setSnowpackDensity));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowpackDepth", "snowpackDepth", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getSnowpackDepth, McrmStateParametersComplexType::setSnowpackDepth));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_interceptionStorage", "interceptionStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getInterceptionStorage, McrmStateParametersComplexType::setInterceptionStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // soilMoistureDeficit is the fifth of the ten fields in the registration order.
        idField = new XMLFieldDescriptorImpl(String.class, "_soilMoistureDeficit", "soilMoistureDeficit", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getSoilMoistureDeficit, McrmStateParametersComplexType::setSoilMoistureDeficit));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_groundWaterStorage", "groundWaterStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getGroundWaterStorage, McrmStateParametersComplexType::setGroundWaterStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirStorage", "reservoirStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getReservoirStorage, McrmStateParametersComplexType::setReservoirStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // reservoirRelease follows reservoirStorage; the two are separate elements with separate
        // accessors.
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirRelease", "reservoirRelease", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getReservoirRelease, McrmStateParametersComplexType::setReservoirRelease));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_channelStorage", "channelStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getChannelStorage, McrmStateParametersComplexType::setChannelStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // Last of the ten fields, so it is the final entry in the field order.
        idField = new XMLFieldDescriptorImpl(String.class, "_floodplainStorage", "floodplainStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmStateParametersComplexType::getFloodplainStorage, McrmStateParametersComplexType::setFloodplainStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        // Null means no access mode is declared for this class.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means no parent descriptor, so only the ten fields registered above describe the
        // type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Ties this descriptor to the bean class whose accessors the constructor references.
        return McrmStateParametersComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, so validating an instance goes through
        // this object and the FieldValidator attached to each of the ten fields.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
