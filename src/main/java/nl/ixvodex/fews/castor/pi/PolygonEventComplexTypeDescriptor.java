/*
 * Describes to Castor how a PolygonEventComplexType maps to XML: a required date attribute, a
 * required time attribute, then any number of shape elements in the PI namespace. The constructor
 * builds one field descriptor per bean field, each with a handler made of method references, so
 * marshalling reads through the getters and unmarshalling writes through the setters or addShape.
 * The overrides supply the fixed Java class, namespace and XML name, and the descriptor serves as
 * its own type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PolygonEventComplexType: the date and time attributes, then the
 * shape elements.
 */
public class PolygonEventComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public PolygonEventComplexTypeDescriptor() {
        super();
        // Sequence compositor: child elements follow the order in which their descriptors are
        // added below.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", NodeType.Attribute);
        // The handler turns the attribute text into a Date through parseDate and can make an empty
        // Date with the no-argument constructor.
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(PolygonEventComplexType::getDate, PolygonEventComplexType::setDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator dateValidator = new FieldValidator();
        // minOccurs 1, together with setRequired above, makes an event without a date attribute
        // fail validation; the time attribute below follows the same pattern.
        dateValidator.setMinOccurs(1);
        desc.setValidator(dateValidator);

        desc = new XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(PolygonEventComplexType::getTime, PolygonEventComplexType::setTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator timeValidator = new FieldValidator();
        timeValidator.setMinOccurs(1);
        desc.setValidator(timeValidator);

        desc = new XMLFieldDescriptorImpl(PolygonShapeComplexType.class, "_shapeList", "shape", NodeType.Element);
        // Unmarshalling calls addShape once per shape element, so the list keeps document order;
        // marshalling reads the array copy returned by getShape().
        desc.setHandler(new XmlListFieldHandler<PolygonEventComplexType, PolygonShapeComplexType>(PolygonEventComplexType::getShape, PolygonEventComplexType::addShape, PolygonShapeComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // A bare FieldValidator sets no minimum, so an event with zero shapes still validates.
        desc.setValidator(new FieldValidator());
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
        return PolygonEventComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return "PolygonEventComplexType";
    }
}
