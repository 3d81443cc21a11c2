/*
 * Describes to Castor how a PolygonPtComplexType maps to three double attributes: x and y are
 * required, and z is optional. Each handler is built from the bean's getter, its has-flag and its
 * setter. The optional z handler also gets deleteZ. Through these flags the binding can tell a
 * coordinate that was never set from one set to 0.0. The overrides fix the class, namespace and
 * XML name, with no identity field.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PolygonPtComplexType: the required x and y and the optional z
 * attributes.
 */
public class PolygonPtComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public PolygonPtComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_x", "x", NodeType.Attribute);
        // Double.TYPE with a required primitive handler: the hasX flag passed in is how an unset x
        // is told apart from 0.0, since the field itself defaults to zero.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(PolygonPtComplexType::getX, PolygonPtComplexType::hasX, PolygonPtComplexType::setX));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator xValidator = new FieldValidator();
        // minOccurs 1 makes a point lacking x invalid; y below is checked the same way.
        xValidator.setMinOccurs(1);
        desc.setValidator(xValidator);

        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_y", "y", NodeType.Attribute);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(PolygonPtComplexType::getY, PolygonPtComplexType::hasY, PolygonPtComplexType::setY));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator yValidator = new FieldValidator();
        yValidator.setMinOccurs(1);
        desc.setValidator(yValidator);

        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_z", "z", NodeType.Attribute);
        // z uses the optional handler, which also receives deleteZ so the value can be marked
        // absent again; a point read with only x and y keeps hasZ false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PolygonPtComplexType::getZ, PolygonPtComplexType::hasZ, PolygonPtComplexType::setZ, PolygonPtComplexType::deleteZ));
        addFieldDescriptor(desc);
        // No required flag and no minimum, so z may be left out.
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
        return PolygonPtComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor returns itself as the TypeValidator for PolygonPtComplexType.
        return this;
    }

    @Override
    public String getXMLName() {
        return "PolygonPtComplexType";
    }
}
