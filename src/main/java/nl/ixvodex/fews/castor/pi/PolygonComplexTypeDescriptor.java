/*
 * Maps PolygonComplexType to XML in the PI namespace as a sequence. It starts with locationId,
 * parameterId, timeStep, startDate and endDate, each required exactly once, followed by any number
 * of event elements. The two ids are strings, while timeStep and the dates are nested objects
 * whose handlers carry constructor references. All fields pass through the bound class's getters
 * and setters, and the events through getEvent and addEvent. The descriptor returns itself as its
 * type validator, so the required flags and minimum counts set here feed its checks.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PolygonComplexType: locationId, parameterId, timeStep,
 * startDate and endDate, then the event elements.
 */
public class PolygonComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * One constant keeps every field and the class itself in the same namespace.
     */
    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public PolygonComplexTypeDescriptor() {
        super();
        // With a sequence, the order of the addFieldDescriptor calls below fixes the order of
        // child elements; moving one block moves that element.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(String.class, "_locationId", "locationId", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PolygonComplexType::getLocationId, PolygonComplexType::setLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        // Required plus a validator with minOccurs 1 means a polygon without locationId counts as
        // too few occurrences. The next four fields repeat the same pair.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        // The validator is attached after addFieldDescriptor; it still applies because desc is the
        // same object that was added.
        FieldValidator locationIdValidator = new FieldValidator();
        locationIdValidator.setMinOccurs(1);
        desc.setValidator(locationIdValidator);

        desc = new XMLFieldDescriptorImpl(String.class, "_parameterId", "parameterId", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PolygonComplexType::getParameterId, PolygonComplexType::setParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator parameterIdValidator = new FieldValidator();
        parameterIdValidator.setMinOccurs(1);
        desc.setValidator(parameterIdValidator);

        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_timeStep", "timeStep", NodeType.Element);
        // The constructor reference gives the handler a way to create each nested
        // TimeStepComplexType; the two dates below use DateTimeComplexType::new the same way.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PolygonComplexType::getTimeStep, PolygonComplexType::setTimeStep, TimeStepComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator timeStepValidator = new FieldValidator();
        timeStepValidator.setMinOccurs(1);
        desc.setValidator(timeStepValidator);

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startDate", "startDate", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PolygonComplexType::getStartDate, PolygonComplexType::setStartDate, DateTimeComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator startDateValidator = new FieldValidator();
        startDateValidator.setMinOccurs(1);
        desc.setValidator(startDateValidator);

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endDate", "endDate", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PolygonComplexType::getEndDate, PolygonComplexType::setEndDate, DateTimeComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator endDateValidator = new FieldValidator();
        endDateValidator.setMinOccurs(1);
        desc.setValidator(endDateValidator);

        desc = new XMLFieldDescriptorImpl(PolygonEventComplexType.class, "_eventList", "event", NodeType.Element);
        // Each event element is appended through addEvent to a new PolygonEventComplexType from
        // the constructor reference, and written out from the getEvent array in list order.
        desc.setHandler(new XmlListFieldHandler<PolygonComplexType, PolygonEventComplexType>(PolygonComplexType::getEvent, PolygonComplexType::addEvent, PolygonEventComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(true);
        // The event field has no required flag and gets a default validator, so a polygon with
        // only its five header fields and no events is accepted.
        addFieldDescriptor(desc);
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
        return PolygonComplexType.class;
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
        return "PolygonComplexType";
    }
}
