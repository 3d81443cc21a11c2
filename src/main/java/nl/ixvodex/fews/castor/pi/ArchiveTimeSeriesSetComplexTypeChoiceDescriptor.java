/*
 * Describes the time step choice to Castor: the namespace, a choice compositor, and one field
 * descriptor each for timeStepId and timeStep. Each descriptor is bound to the
 * ArchiveTimeSeriesSetComplexTypeChoice accessors through method references.
 * ArchiveTimeSeriesSetComplexTypeDescriptor attaches an instance of this class to its container
 * field, so these elements appear inline in the parent.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ArchiveTimeSeriesSetComplexTypeChoiceDescriptor: the XML form of the time step choice of a modifier's time series set.
 */
public class ArchiveTimeSeriesSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ArchiveTimeSeriesSetComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // With a choice compositor, only one of the two elements below is expected in a given
        // instance, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeStepId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeStepId", "timeStepId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveTimeSeriesSetComplexTypeChoice::getTimeStepId, ArchiveTimeSeriesSetComplexTypeChoice::setTimeStepId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // Unlike the string handler above, this one also gets the TimeStepComplexType constructor,
        // giving it a way to create the object for an incoming timeStep element; it is not marked
        // immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveTimeSeriesSetComplexTypeChoice::getTimeStep, ArchiveTimeSeriesSetComplexTypeChoice::setTimeStep, nl.ixvodex.fews.castor.pi.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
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
        return nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice.class;
    }
}
