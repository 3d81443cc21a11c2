/*
 * Tells Castor how SpatialHomogeneityThresholdComplexTypeChoice maps to XML as a choice between
 * two float elements. Each field goes through get, has, set and delete references. In the bean,
 * set raises a flag that has reads and delete clears, so an unset value can be told apart from
 * 0.0f.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityThresholdComplexTypeChoiceDescriptor: the XML form of SpatialHomogeneityThresholdComplexTypeChoice: one of the elements
 * absolute and relative.
 */
public class SpatialHomogeneityThresholdComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SpatialHomogeneityThresholdComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SpatialHomogeneityThresholdComplexTypeChoice");
        // Choice compositor: the descriptors added below are alternatives, and one of them is
        // expected per threshold.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _absolute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_absolute", "absolute", org.exolab.castor.xml.NodeType.Element);
        // For <absolute>2.5</absolute>, setAbsolute(2.5f) stores the value and makes hasAbsolute
        // true, while hasRelative stays false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SpatialHomogeneityThresholdComplexTypeChoice::getAbsolute, SpatialHomogeneityThresholdComplexTypeChoice::hasAbsolute, SpatialHomogeneityThresholdComplexTypeChoice::setAbsolute, SpatialHomogeneityThresholdComplexTypeChoice::deleteAbsolute));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relative
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_relative", "relative", org.exolab.castor.xml.NodeType.Element);
        // relative mirrors absolute with its own flag. The bean itself does not stop both flags
        // being true; the restriction comes from the choice compositor here.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SpatialHomogeneityThresholdComplexTypeChoice::getRelative, SpatialHomogeneityThresholdComplexTypeChoice::hasRelative, SpatialHomogeneityThresholdComplexTypeChoice::setRelative, SpatialHomogeneityThresholdComplexTypeChoice::deleteRelative));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, as the other descriptors here do.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * The class created through SpatialHomogeneityThresholdComplexTypeChoice::new when the
     * threshold descriptor needs a choice object.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice.class;
    }
}
