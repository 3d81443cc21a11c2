/*
 * Describes SnapShotActivitiesComplexType to Castor as one element field, exportSnapShot, in the
 * fews namespace. The constructor builds that field once per descriptor instance. Its handler
 * reads and writes through the bean's getter and setter, and it builds a fresh
 * ExportSnapShotActivityComplexType through that type's constructor when it needs one.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SnapShotActivitiesComplexTypeDescriptor: the XML form of SnapShotActivitiesComplexType: the exportSnapShot element.
 */
public class SnapShotActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SnapShotActivitiesComplexTypeDescriptor() {
        super();
        setXMLName("snapShotActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportSnapShot
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType.class, "_exportSnapShot", "exportSnapShot", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SnapShotActivitiesComplexType::getExportSnapShot, SnapShotActivitiesComplexType::setExportSnapShot, nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType::new));
        // The nested descriptor is supplied directly, so the child element's own fields are mapped
        // with ExportSnapShotActivityComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportSnapShotActivityComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A FieldValidator with default settings is attached, so validating this field uses its
        // defaults rather than any bounds set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SnapShotActivitiesComplexType.class;
    }
}
