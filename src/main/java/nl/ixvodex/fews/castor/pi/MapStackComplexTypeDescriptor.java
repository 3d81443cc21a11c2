/*
 * Tells Castor how a MapStackComplexType object maps to XML elements in the PI namespace. The
 * constructor registers one field descriptor per element, and each descriptor pairs an element
 * name with getter and setter references on MapStackComplexType. The private addElement helper
 * applies the settings every element shares, so each constructor block only chooses the type, the
 * handler and whether the element is required. The overridden getters return the fixed class,
 * namespace and type name, and the descriptor serves as its own type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for MapStackComplexType: locationId, parameterId, timeStep, startDate, endDate
 * and file are required, comment is optional, in this order.
 */
public class MapStackComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Namespace reported for the type and stamped by addElement onto every element.
     */
    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public MapStackComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the order of the addElement calls below is the element order
        // expected in the XML, so reordering them changes which documents are accepted.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_locationId", "locationId", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(MapStackComplexType::getLocationId, MapStackComplexType::setLocationId));
        // String elements are marked immutable, so each value is set whole through the setter.
        desc.setImmutable(true);
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(String.class, "_parameterId", "parameterId", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(MapStackComplexType::getParameterId, MapStackComplexType::setParameterId));
        desc.setImmutable(true);
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_timeStep", "timeStep", NodeType.Element);
        // Complex children get a third reference, the no-argument constructor, which the handler
        // uses to create the child object while reading.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MapStackComplexType::getTimeStep, MapStackComplexType::setTimeStep, TimeStepComplexType::new));
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startDate", "startDate", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MapStackComplexType::getStartDate, MapStackComplexType::setStartDate, DateTimeComplexType::new));
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endDate", "endDate", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MapStackComplexType::getEndDate, MapStackComplexType::setEndDate, DateTimeComplexType::new));
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(FileComplexType.class, "_file", "file", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MapStackComplexType::getFile, MapStackComplexType::setFile, FileComplexType::new));
        addElement(desc, true);

        desc = new XMLFieldDescriptorImpl(String.class, "_comment", "comment", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(MapStackComplexType::getComment, MapStackComplexType::setComment));
        desc.setImmutable(true);
        // comment is the only element passed required=false, so its validator gets no minimum
        // occurrence and the element may be absent.
        addElement(desc, false);
    }

    /**
     * Every element goes through here: it sets the namespace, the required flag and single value,
     * registers the descriptor, then attaches a validator. For example, required=true gives
     * minOccurs 1, so a document without parameterId fails validation, while required=false leaves
     * the FieldValidator's default minimum.
     */
    private void addElement(XMLFieldDescriptorImpl desc, boolean required) {
        desc.setNameSpaceURI(NS);
        desc.setRequired(required);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        if (required) fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return MapStackComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    /**
     * Returning itself makes this descriptor the validator for the whole type, so the
     * FieldValidators set in addElement are what check it.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        // This is a type name, not an element name: the element name comes from the parent's
        // field, such as mapStack in MapStacksComplexTypeDescriptor.
        return "MapStackComplexType";
    }
}
