/*
 * Describes to Castor the root polygons element: a version attribute, then a geoDatum element, the
 * time zone choice and any number of polygon elements. The version handler wraps the bean's getter
 * and setter in an EnumFieldHandler that converts to and from VersionString. The time zone field
 * is a container whose own layout comes from a TimeZoneChoiceDescriptor. Polygons are added one at
 * a time through addPolygon and read back as an array. Unlike the nested types, getXMLName gives
 * the lowercase element name used for the document root.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PolygonsComplexType: the version attribute, then geoDatum,
 * the time zone choice and the polygon elements.
 */
public class PolygonsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public PolygonsComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(VersionString.class, "_version", "version", NodeType.Attribute);
        // EnumFieldHandler converts between the attribute text and a VersionString value and
        // delegates storage to the plain getter and setter it wraps.
        desc.setHandler(new EnumFieldHandler(VersionString.class,
                new XmlFieldGetterSetter(PolygonsComplexType::getVersion, PolygonsComplexType::setVersion)));
        // Marked immutable, as is geoDatum below, unlike the complex-typed fields.
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PolygonsComplexType::getGeoDatum, PolygonsComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        // Single-valued string element; no required flag or minimum, so geoDatum may be absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(TimeZoneChoice.class, "_timeZoneChoice", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PolygonsComplexType::getTimeZoneChoice,
                PolygonsComplexType::setTimeZoneChoice, TimeZoneChoice::new));
        // As a container, the choice has no element of its own; the fields listed by the
        // TimeZoneChoiceDescriptor set just below appear directly inside polygons.
        desc.setContainer(true);
        // The choice is described by a fresh TimeZoneChoiceDescriptor given here directly.
        desc.setClassDescriptor(new TimeZoneChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(PolygonComplexType.class, "_polygonList", "polygon", NodeType.Element);
        // Each polygon element is created through PolygonComplexType's constructor and appended
        // with addPolygon, keeping document order.
        desc.setHandler(new XmlListFieldHandler<PolygonsComplexType, PolygonComplexType>(PolygonsComplexType::getPolygon, PolygonsComplexType::addPolygon, PolygonComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // No minimum is set, so an empty polygons document passes this validator.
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
        return PolygonsComplexType.class;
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
        // Lowercase root element name, whereas the nested descriptors return their type names.
        return "polygons";
    }
}
