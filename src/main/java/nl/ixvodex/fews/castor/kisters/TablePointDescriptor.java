/*
 * Binds a TablePoint element to the TablePoint class for Castor, with its three values as double
 * attributes X, Y and Yz. X uses a required primitive handler. Y and Yz use optional handlers,
 * which also receive hasY or hasYz and can clear a value through deleteY or deleteYz. No namespace
 * is set on these attributes.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for TablePoint: X, Y and Yz attributes.
 */
public class TablePointDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "TablePoint";
    private XMLFieldDescriptor identity;

    public TablePointDescriptor() {
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _x
            // Double.TYPE is the primitive double class, so the attribute text becomes a double
            // rather than a String. hasX reports whether X was set, because a primitive cannot be
            // null.
            desc = new XMLFieldDescriptorImpl(Double.TYPE, "_x", "X", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TablePoint::getX, TablePoint::hasX, TablePoint::setX));
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _y
            desc = new XMLFieldDescriptorImpl(Double.TYPE, "_y", "Y", NodeType.Attribute);
            // Unlike X, the handler for Y also gets deleteY, so an unset Y is tracked through hasY
            // rather than by a special number such as 0.0.
            desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TablePoint::getY, TablePoint::hasY, TablePoint::setY, TablePoint::deleteY));
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _yz
            desc = new XMLFieldDescriptorImpl(Double.TYPE, "_yz", "Yz", NodeType.Attribute);
            // Yz is handled exactly like Y, with its own has and delete methods.
            desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TablePoint::getYz, TablePoint::hasYz, TablePoint::setYz, TablePoint::deleteYz));
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
    }

    public AccessMode getAccessMode(
    ) {
        return null;
    }

    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    public FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return TablePoint.class;
    }

    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(
    ) {
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
