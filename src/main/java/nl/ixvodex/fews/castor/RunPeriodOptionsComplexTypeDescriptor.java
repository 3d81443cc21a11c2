package nl.ixvodex.fews.castor;

/**
 * Class RunPeriodOptionsComplexTypeDescriptor: the XML form of RunPeriodOptionsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RunPeriodOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RunPeriodOptionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RunPeriodOptionsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _alwaysFullPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_alwaysFullPeriod", "alwaysFullPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(RunPeriodOptionsComplexType::getAlwaysFullPeriod, RunPeriodOptionsComplexType::hasAlwaysFullPeriod, RunPeriodOptionsComplexType::setAlwaysFullPeriod));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RunPeriodOptionsComplexType.class;
    }
}
