/*
 * Tells Castor how KISTERSRatingcurve maps to the KISTERSRatingcurve root element in the namespace
 * held by nsURI. Its only field is the list of KISTERSRatingcurveItem objects, written inline as a
 * repeated container and described by KISTERSRatingcurveItemDescriptor.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for the root element KISTERSRatingcurve: a list of items (stations).
 */
public class KISTERSRatingcurveDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "KISTERSRatingcurve";
    private XMLFieldDescriptor identity;

    public KISTERSRatingcurveDescriptor() {
        // A sequence with a single multivalued field, so the only ordering rule is that items
        // follow one another.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _items
            // The XML name is never matched; since the field is a container, Castor uses the
            // element names of the item descriptor instead.
            desc = new XMLFieldDescriptorImpl(KISTERSRatingcurveItem.class, "_items", "-error-if-this-is-used-", NodeType.Element);
            // Reading creates each item through the constructor reference and appends it with
            // addKISTERSRatingcurveItem; writing takes the items back through
            // getKISTERSRatingcurveItem.
            desc.setHandler(new XmlListFieldHandler<KISTERSRatingcurve, KISTERSRatingcurveItem>(KISTERSRatingcurve::getKISTERSRatingcurveItem, KISTERSRatingcurve::addKISTERSRatingcurveItem, KISTERSRatingcurveItem::new));
            desc.setContainer(true);
            desc.setClassDescriptor(new KISTERSRatingcurveItemDescriptor());
            desc.setMultivalued(true);
            this.addFieldDescriptor(desc);
            // The validator sets neither minOccurs nor maxOccurs for the items.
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
        return KISTERSRatingcurve.class;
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
        // Returning itself as the type validator makes validation apply the validator of the items
        // field.
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
