/*
 * Maps SiteComplexType to and from the XML element "SiteComplexType" in the fews namespace, with
 * its children in a sequence. The constructor adds one descriptor per bean field. Name becomes an
 * attribute. The observedVariable, peakVariable and runningMeans fields become elements, and each
 * is filled on reading through its setter with a newly made object. Only the element descriptors
 * carry the namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SiteComplexTypeDescriptor: the XML form of SiteComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SiteComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The order of addFieldDescriptor calls below sets the order of the registered fields.
     */
    public SiteComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SiteComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // The name attribute is read and written through the plain getter and setter, and no child
        // constructor is needed for a String.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SiteComplexType::getName, SiteComplexType::setName));
        // The String value is replaced as a whole rather than changed in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // A FieldValidator with default settings is attached to each field.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _observedVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObservedVariableComplexType.class, "_observedVariable", "observedVariable", org.exolab.castor.xml.NodeType.Element);
        // A new ObservedVariableComplexType is made for an observedVariable element and passed to
        // the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SiteComplexType::getObservedVariable, SiteComplexType::setObservedVariable, nl.ixvodex.fews.castor.ObservedVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _peakVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeakVariable.class, "_peakVariable", "peakVariable", org.exolab.castor.xml.NodeType.Element);
        // The peakVariable element is handled the same way, with a new PeakVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SiteComplexType::getPeakVariable, SiteComplexType::setPeakVariable, nl.ixvodex.fews.castor.PeakVariable::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runningMeans
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RunningMeansComplexType.class, "_runningMeans", "runningMeans", org.exolab.castor.xml.NodeType.Element);
        // A runningMeans element produces a new RunningMeansComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SiteComplexType::getRunningMeans, SiteComplexType::setRunningMeans, nl.ixvodex.fews.castor.RunningMeansComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Marshalling and unmarshalling match this descriptor to SiteComplexType through this
        // class.
        return nl.ixvodex.fews.castor.SiteComplexType.class;
    }
}
