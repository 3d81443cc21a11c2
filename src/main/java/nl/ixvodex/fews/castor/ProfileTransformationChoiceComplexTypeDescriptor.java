/*
 * Tells Castor the XML form of ProfileTransformationChoiceComplexType. It is a choice group whose
 * only registered alternative is the timeSeries element, stored as a ProfileTimeSeriesComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ProfileTransformationChoiceComplexTypeDescriptor: the XML form of ProfileTransformationChoiceComplexType.
 */
public class ProfileTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ProfileTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ProfileTransformationChoiceComplexType");
        // As a choice, only one of the registered alternatives is taken, and timeSeries is the
        // sole alternative.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType.class, "_timeSeries", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // The nested object is built with the ProfileTimeSeriesComplexType constructor, which
        // presets its function class name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileTransformationChoiceComplexType::getTimeSeries, ProfileTransformationChoiceComplexType::setTimeSeries, nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The validator sets no minimum, and the field is not marked required.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ProfileTransformationChoiceComplexType.class;
    }
}
