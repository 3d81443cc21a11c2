/*
 * Maps McrmOutputHindcastParametersComplexType to and from XML for Castor, as the element
 * McrmOutputHindcastParametersComplexType in the fews namespace. The constructor registers eight
 * single-valued String child elements, each read and written through the bean's getter and setter.
 * They carry the same names in the same order as in the forecast output descriptor of this
 * package. The overrides return the fixed name, namespace and class, and null for access mode,
 * parent and identity.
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
 * Castor descriptor for McrmOutputHindcastParametersComplexType: simulatedDischarge, updatedDischarge, soilMoistureDeficit, groundWater, snowWaterEquivalent, snowDensity, reservoirStorage, reservoirRelease, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmOutputHindcastParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * This field is never assigned in this class, so getNameSpacePrefix returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * The same URI is written again in each of the eight setNameSpaceURI calls, so changing the
     * namespace means editing nine places.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "McrmOutputHindcastParametersComplexType";
    /**
     * This field is never assigned here, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public McrmOutputHindcastParametersComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // Each block configures one descriptor through the shared local idField and must be done
        // before the variable is reassigned. The sequence simulatedDischarge to reservoirRelease
        // is the order handed to Castor and matches the forecast output descriptor.
        idField = new XMLFieldDescriptorImpl(String.class, "_simulatedDischarge", "simulatedDischarge", NodeType.Element);
        // String is immutable, so the field is flagged that way and is set as a whole through the
        // setter.
        idField.setImmutable(true);
        // Getter and setter only, with no factory, since the value is the element's text. For
        // example, a fews-namespace updatedDischarge element with text U would lead to
        // setUpdatedDischarge("U").
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getSimulatedDischarge, McrmOutputHindcastParametersComplexType::setSimulatedDischarge));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so there is at most one such element per instance, stored as one String
        // rather than a collection.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Applies to the descriptor just added and must come before idField is reassigned; no
        // required flag or occurrence bounds are set.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_updatedDischarge", "updatedDischarge", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getUpdatedDischarge, McrmOutputHindcastParametersComplexType::setUpdatedDischarge));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_soilMoistureDeficit", "soilMoistureDeficit", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getSoilMoistureDeficit, McrmOutputHindcastParametersComplexType::setSoilMoistureDeficit));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_groundWater", "groundWater", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getGroundWater, McrmOutputHindcastParametersComplexType::setGroundWater));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowWaterEquivalent", "snowWaterEquivalent", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getSnowWaterEquivalent, McrmOutputHindcastParametersComplexType::setSnowWaterEquivalent));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowDensity", "snowDensity", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getSnowDensity, McrmOutputHindcastParametersComplexType::setSnowDensity));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirStorage", "reservoirStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getReservoirStorage, McrmOutputHindcastParametersComplexType::setReservoirStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // reservoirRelease closes the sequence; a field added after it would be registered last.
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirRelease", "reservoirRelease", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputHindcastParametersComplexType::getReservoirRelease, McrmOutputHindcastParametersComplexType::setReservoirRelease));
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
        // With no parent descriptor, only the eight fields registered in the constructor are
        // mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Binds the descriptor to this class; all getter and setter references in the constructor
        // must belong to it.
        return McrmOutputHindcastParametersComplexType.class;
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
        // XMLClassDescriptorImpl implements TypeValidator, so returning this makes the descriptor
        // validate instances of its class alongside the field validators.
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the element name McrmOutputHindcastParametersComplexType kept in xmlName.
        return this.xmlName;
    }
}
