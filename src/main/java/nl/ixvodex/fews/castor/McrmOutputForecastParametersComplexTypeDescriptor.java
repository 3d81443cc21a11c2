/*
 * Maps McrmOutputForecastParametersComplexType to and from XML for Castor, as the element
 * McrmOutputForecastParametersComplexType in the fews namespace. The constructor registers eight
 * single-valued String child elements, each read and written through the bean's getter and setter.
 * They run from simulatedDischarge through reservoirRelease. Every field gets the same namespace,
 * immutable flag and a bare FieldValidator. The overrides return the fixed name, namespace and
 * class, and null for access mode, parent and identity.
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
 * Castor descriptor for McrmOutputForecastParametersComplexType: simulatedDischarge, updatedDischarge, soilMoistureDeficit, groundWater, snowWaterEquivalent, snowDensity, reservoirStorage, reservoirRelease, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmOutputForecastParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * This field is never assigned in this class, so getNameSpacePrefix returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * The same URI is written again as a literal in each of the eight setNameSpaceURI calls;
     * changing the namespace means editing all nine places.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "McrmOutputForecastParametersComplexType";
    /**
     * This field is never assigned here, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public McrmOutputForecastParametersComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // Each of the eight blocks configures one descriptor through the shared local idField and
        // must be complete before the variable is reassigned. The registration order, from
        // simulatedDischarge to reservoirRelease, is the sequence given to Castor.
        idField = new XMLFieldDescriptorImpl(String.class, "_simulatedDischarge", "simulatedDischarge", NodeType.Element);
        // String cannot be changed in place, so the field is flagged immutable and is set whole
        // through the setter.
        idField.setImmutable(true);
        // This handler has no factory, because the value is the element's own text. For example, a
        // fews-namespace simulatedDischarge element with text S ends up as
        // setSimulatedDischarge("S").
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getSimulatedDischarge, McrmOutputForecastParametersComplexType::setSimulatedDischarge));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so there is at most one simulatedDischarge element per instance, held as
        // one String rather than a list.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Configures the descriptor just registered and must precede the reassignment of idField;
        // no required flag or occurrence bounds are set.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_updatedDischarge", "updatedDischarge", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getUpdatedDischarge, McrmOutputForecastParametersComplexType::setUpdatedDischarge));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_soilMoistureDeficit", "soilMoistureDeficit", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getSoilMoistureDeficit, McrmOutputForecastParametersComplexType::setSoilMoistureDeficit));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_groundWater", "groundWater", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getGroundWater, McrmOutputForecastParametersComplexType::setGroundWater));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowWaterEquivalent", "snowWaterEquivalent", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getSnowWaterEquivalent, McrmOutputForecastParametersComplexType::setSnowWaterEquivalent));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_snowDensity", "snowDensity", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getSnowDensity, McrmOutputForecastParametersComplexType::setSnowDensity));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // The last two fields, reservoirStorage and reservoirRelease, follow the identical
        // pattern; a new field belongs wherever its element should sit in this sequence.
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirStorage", "reservoirStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getReservoirStorage, McrmOutputForecastParametersComplexType::setReservoirStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirRelease", "reservoirRelease", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmOutputForecastParametersComplexType::getReservoirRelease, McrmOutputForecastParametersComplexType::setReservoirRelease));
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
        // With no parent descriptor, only the eight fields registered above are mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Binds the descriptor to this class; every getter and setter reference in the constructor
        // must belong to it.
        return McrmOutputForecastParametersComplexType.class;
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
        // XMLClassDescriptorImpl implements TypeValidator, so the descriptor validates instances
        // itself, together with each field's FieldValidator.
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the element name McrmOutputForecastParametersComplexType held in xmlName.
        return this.xmlName;
    }
}
