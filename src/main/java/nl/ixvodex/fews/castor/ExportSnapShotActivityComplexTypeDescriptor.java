/*
 * The constructor registers two single-valued elements in one namespace. areaId is a plain String
 * field read and written through a getter and setter. filter is a nested SynchProfileComplexType
 * element, whose handler can construct a new instance and whose contents map through its own
 * descriptor. getJavaClass links this descriptor to the class whose accessors the handlers
 * reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotActivityComplexTypeDescriptor: the XML form of ExportSnapShotActivityComplexType: the areaId and filter elements.
 */
public class ExportSnapShotActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportSnapShotActivityComplexTypeDescriptor() {
        super();
        setXMLName("exportSnapShotActivityComplexType");
        // One local is reused, so each field's descriptor is fully configured and added before
        // being replaced.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExportSnapShotActivityComplexType::getAreaId, ExportSnapShotActivityComplexType::setAreaId));
        // A String cannot be altered after creation, so the field is flagged immutable, and unlike
        // filter it gets no constructor reference.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _filter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SynchProfileComplexType.class, "_filter", "filter", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportSnapShotActivityComplexType::getFilter, ExportSnapShotActivityComplexType::setFilter, nl.ixvodex.fews.castor.SynchProfileComplexType::new));
        // Gives the nested filter element's contents their own mapping through
        // SynchProfileComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SynchProfileComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Must match the class whose getAreaId, setAreaId, getFilter and setFilter the handlers
        // above use.
        return nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType.class;
    }
}
