/*
 * Tells Castor that a moisture transformation holds one of two function elements, soilMoisture or
 * opticalDepth. Each is bound to MoistureTransformationChoiceComplexType through a getter, a
 * setter and a constructor reference that builds the child object while reading.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MoistureTransformationChoiceComplexTypeDescriptor: the XML form of MoistureTransformationChoiceComplexType.
 */
public class MoistureTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MoistureTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MoistureTransformationChoiceComplexType");
        // Choice compositor: exactly one of the two registered elements is expected in a given
        // instance.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _soilMoisture
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType.class, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        // Each soilMoisture element is read into a new MoistureSoilMoistureComplexType, whose own
        // descriptor maps its content.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureTransformationChoiceComplexType::getSoilMoisture, MoistureTransformationChoiceComplexType::setSoilMoisture, nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _opticalDepth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType.class, "_opticalDepth", "opticalDepth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureTransformationChoiceComplexType::getOpticalDepth, MoistureTransformationChoiceComplexType::setOpticalDepth, nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MoistureTransformationChoiceComplexType.class;
    }
}
