/*
 * Describes to Castor how CommonAdapterActivityComplexTypeChoice maps to XML in the FEWS
 * namespace. The constructor registers two element fields, timeSeries and profile, under a choice
 * compositor. Each field is wired to the choice class's getter and setter, plus a constructor for
 * new instances. The remaining overrides answer the class-level queries Castor makes while
 * marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivityComplexTypeChoiceDescriptor.
 */
public class CommonAdapterActivityComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterActivityComplexTypeChoiceDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: the two fields registered below are alternatives within the group
        // rather than a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _timeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType.class, "_timeSeries", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the unmarshaller create a fresh
        // CommonAdapterTimeSeriesActivityComplexType when a timeSeries element is read, before
        // filling it and passing it to setTimeSeries.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CommonAdapterActivityComplexTypeChoice::getTimeSeries, CommonAdapterActivityComplexTypeChoice::setTimeSeries, nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _profile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType.class, "_profile", "profile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CommonAdapterActivityComplexTypeChoice::getProfile, CommonAdapterActivityComplexTypeChoice::setProfile, nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoiceDescriptor()

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        // The constructor never assigns _xmlName, so this returns null.
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return false;
    }
}
