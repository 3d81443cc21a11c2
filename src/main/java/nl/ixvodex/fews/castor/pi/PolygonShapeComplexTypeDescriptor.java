/*
 * Describes to Castor how a PolygonShapeComplexType maps to XML. The optional value and area
 * attributes come first, then a sequence of pt elements, then an optional centroid element, both
 * elements in the PI namespace. The primitive attributes use handlers that get the bean's
 * has-flags and delete methods. Because of these flags an omitted attribute stays absent and is
 * not read as 0.0. Points go through addPt and getPt, and the centroid through its getter and
 * setter, with a factory for new instances.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PolygonShapeComplexType: the optional value and area attributes, then
 * the pt elements and the optional centroid element.
 */
public class PolygonShapeComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public PolygonShapeComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_value", "value", NodeType.Attribute);
        // Optional primitive: the handler gets hasValue and deleteValue, so a shape without a
        // value attribute keeps hasValue false rather than holding a meaningful 0.0.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PolygonShapeComplexType::getValue, PolygonShapeComplexType::hasValue, PolygonShapeComplexType::setValue, PolygonShapeComplexType::deleteValue));
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_area", "area", NodeType.Attribute);
        // Same optional pattern as value; area is neither required nor given a minimum.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PolygonShapeComplexType::getArea, PolygonShapeComplexType::hasArea, PolygonShapeComplexType::setArea, PolygonShapeComplexType::deleteArea));
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(PolygonPtComplexType.class, "_ptList", "pt", NodeType.Element);
        // Each pt element becomes a new PolygonPtComplexType passed to addPt, appended in document
        // order; marshalling walks the array copy from getPt().
        desc.setHandler(new XmlListFieldHandler<PolygonShapeComplexType, PolygonPtComplexType>(PolygonShapeComplexType::getPt, PolygonShapeComplexType::addPt, PolygonPtComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // No minOccurs is set, so the descriptor itself accepts a shape with zero points.
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(PolygonCentroidComplexType.class, "_centroid", "centroid", NodeType.Element);
        // Not multivalued: at most one centroid, created through the PolygonCentroidComplexType
        // constructor when the element appears and left null on the bean otherwise.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PolygonShapeComplexType::getCentroid, PolygonShapeComplexType::setCentroid, PolygonCentroidComplexType::new));
        desc.setNameSpaceURI(NS);
        addFieldDescriptor(desc);
        // Plain validator without a minimum, so centroid is optional.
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
        return PolygonShapeComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    @Override
    public String getXMLName() {
        return "PolygonShapeComplexType";
    }
}
