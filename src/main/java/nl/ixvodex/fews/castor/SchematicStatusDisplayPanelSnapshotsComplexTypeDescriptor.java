/*
 * Describes the snapshots subclass to Castor by building on the report descriptor. It links a
 * fresh parent descriptor as its base, names the element, and uses a sequence compositor. It also
 * registers a required, repeating snapshot element in the report namespace. List access goes
 * through the subclass's array getter and single-item add, with a constructor reference for
 * creating snapshot objects.
 */
package nl.ixvodex.fews.castor;

public class SchematicStatusDisplayPanelSnapshotsComplexTypeDescriptor extends nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeDescriptor {


    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SchematicStatusDisplayPanelSnapshotsComplexTypeDescriptor() {
        super();
        // The parent descriptor is attached as a base without flattening, so inherited fields are
        // reached through getExtends() rather than copied into this descriptor's own field list.
        this.setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "SchematicStatusDisplayPanelSnapshotsComplexType";
        setCompositorAsSequence();
        final java.lang.Class reflectionClass = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- element: snapshot
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType.class, "_snapshotList", "snapshot", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SchematicStatusDisplayPanelSnapshotsComplexType, nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType>(SchematicStatusDisplayPanelSnapshotsComplexType::getSnapshot,SchematicStatusDisplayPanelSnapshotsComplexType::addSnapshot,
           nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType::new )
        );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _snapshotList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 on a multivalued field means an object with an empty snapshot list fails
        // validation, while a list with one or more snapshots meets this rule.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
	 public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override
	 public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the base descriptor attached in the constructor.
        return super.getExtends();
    }

    @Override
	 public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Falls back to the parent descriptor's identity, since this descriptor never assigns its
        // own identity field.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
	 public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType.class;
    }

    @Override
	 public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
	 public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
	 public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    @Override
	 public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
