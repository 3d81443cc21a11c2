package nl.ixvodex.fews.castor;

/**
 * Class YearlySchedulingComplexTypeDescriptor: the XML form of YearlySchedulingComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class YearlySchedulingComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public YearlySchedulingComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("YearlySchedulingComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _daysOfYear
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_daysOfYear", "daysOfYear", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(YearlySchedulingComplexType::getDaysOfYear, YearlySchedulingComplexType::setDaysOfYear));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.YearlySchedulingComplexType.class;
    }
}
