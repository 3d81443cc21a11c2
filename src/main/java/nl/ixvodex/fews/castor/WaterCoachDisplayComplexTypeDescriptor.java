/*
 * Maps WaterCoachDisplayComplexType to the waterCoachDisplay element in the fews namespace, with
 * one repeated config child bound through the bean's list accessors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WaterCoachDisplayComplexTypeDescriptor: the XML form of WaterCoachDisplayComplexType (the water coach display configuration: its application configurations); multipleSystems is not read (MultipleSystemsComplexType has no setters).
 */
public class WaterCoachDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WaterCoachDisplayComplexTypeDescriptor() {
        super();
        // Unlike the descriptors that keep their own nsURI and xmlName fields, this one passes
        // these values to the superclass through its setters, so the inherited getters report
        // them.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("waterCoachDisplay");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _config
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigType.class, "_config", "config", org.exolab.castor.xml.NodeType.Element);
        // Each config element read is built with ConfigType's constructor and appended through
        // addConfig, while getConfig supplies the values when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WaterCoachDisplayComplexType, nl.ixvodex.fews.castor.ConfigType>(WaterCoachDisplayComplexType::getConfig, WaterCoachDisplayComplexType::addConfig, nl.ixvodex.fews.castor.ConfigType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.WaterCoachDisplayComplexType.class;
    }
}
