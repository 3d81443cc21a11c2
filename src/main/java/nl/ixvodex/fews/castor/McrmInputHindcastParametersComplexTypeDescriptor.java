/*
 * Maps McrmInputHindcastParametersComplexType to and from XML for Castor, as the element
 * McrmInputHindcastParametersComplexType in the fews namespace. The constructor registers five
 * single-valued String child elements: discharge, precipitation, temperature, evaporation and
 * reservoirLevel. Each is handled through the bean's getter and setter. Precipitation, temperature
 * and evaporation carry the same element names as the forecast input descriptor; discharge and
 * reservoirLevel are extra. The overrides return fixed name, namespace and class, and null for
 * access mode, parent and identity.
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
 * Castor descriptor for McrmInputHindcastParametersComplexType: discharge, precipitation, temperature, evaporation, reservoirLevel, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmInputHindcastParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * Repeated as a literal in all five setNameSpaceURI calls below; keep them in step.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "McrmInputHindcastParametersComplexType";
    private XMLFieldDescriptor identity;

    public McrmInputHindcastParametersComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // Each block configures one descriptor through the shared local idField. Registration
        // order is discharge, precipitation, temperature, evaporation, reservoirLevel, and this is
        // the sequence given to Castor.
        idField = new XMLFieldDescriptorImpl(String.class, "_discharge", "discharge", NodeType.Element);
        // String values cannot change, so the field is flagged immutable and is set whole through
        // its setter.
        idField.setImmutable(true);
        // Getter and setter only, with no factory, since the value comes from element text. For
        // example, a fews-namespace discharge element with text Q ends up as setDischarge("Q").
        idField.setHandler(new XmlFieldGetterSetter(McrmInputHindcastParametersComplexType::getDischarge, McrmInputHindcastParametersComplexType::setDischarge));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Must come before idField is reassigned, since it configures the descriptor just added;
        // neither a required flag nor occurrence bounds are set.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_precipitation", "precipitation", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmInputHindcastParametersComplexType::getPrecipitation, McrmInputHindcastParametersComplexType::setPrecipitation));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_temperature", "temperature", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmInputHindcastParametersComplexType::getTemperature, McrmInputHindcastParametersComplexType::setTemperature));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_evaporation", "evaporation", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmInputHindcastParametersComplexType::getEvaporation, McrmInputHindcastParametersComplexType::setEvaporation));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // reservoirLevel is the last registered field and follows the same single-valued,
        // immutable String pattern as the four before it.
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirLevel", "reservoirLevel", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(McrmInputHindcastParametersComplexType::getReservoirLevel, McrmInputHindcastParametersComplexType::setReservoirLevel));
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
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null.
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Every method reference in the constructor must belong to this class.
        return McrmInputHindcastParametersComplexType.class;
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
        // validate instances alongside the per-field validators.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
