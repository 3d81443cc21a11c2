/*
 * Describes to Castor the content of KISTERSRatingcurveItem, the item class inside the
 * KISTERSRatingcurve root element. It is a choice whose only declared field is a repeatable
 * Station element in the Kisters namespace. The constructor builds that field descriptor once. The
 * other methods only return fixed names, classes and nulls that Castor asks for while marshalling
 * and unmarshalling.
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
 * Castor descriptor for KISTERSRatingcurveItem, an item of the root element: a Station.
 */
public class KISTERSRatingcurveItemDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is fixed here.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "KISTERSRatingcurve";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public KISTERSRatingcurveItemDescriptor() {
        // Choice compositor: the item holds one alternative among its fields, and Station is the
        // only one declared.
        this.setCompositorAsChoice();
        XMLFieldDescriptorImpl desc;
        { //-- _stationList
            desc = new XMLFieldDescriptorImpl(Station.class, "_stationList", "Station", NodeType.Element);
            // Stations are read through getStation and appended one at a time with addStation.
            // When unmarshalling, they are created with Station::new.
            desc.setHandler(new XmlListFieldHandler<KISTERSRatingcurveItem, Station>(KISTERSRatingcurveItem::getStation, KISTERSRatingcurveItem::addStation, Station::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            desc.setMultivalued(true);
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
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return KISTERSRatingcurveItem.class;
    }

    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, since XMLClassDescriptorImpl is a
     * TypeValidator.
     */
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
