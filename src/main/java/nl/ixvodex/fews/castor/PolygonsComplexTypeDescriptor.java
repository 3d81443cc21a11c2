package nl.ixvodex.fews.castor;

/**
 * Class PolygonsComplexTypeDescriptor: the XML form of PolygonsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PolygonsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PolygonsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PolygonsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _esriShapeFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeFileComplexType.class, "_esriShapeFileList", "esriShapeFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PolygonsComplexType, nl.ixvodex.fews.castor.EsriShapeFileComplexType>(PolygonsComplexType::getEsriShapeFile, PolygonsComplexType::addEsriShapeFile, nl.ixvodex.fews.castor.EsriShapeFileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PolygonsComplexType.class;
    }
}
