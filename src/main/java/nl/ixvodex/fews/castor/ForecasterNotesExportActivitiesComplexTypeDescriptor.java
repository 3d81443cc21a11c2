/*
 * Describes ForecasterNotesExportActivitiesComplexType for Castor as a repeating
 * forecasterNotesExportActivity element in the fews namespace. The constructor sets the XML name
 * through the superclass and registers a single multivalued field. Its handler hands the whole
 * list out for marshalling and appends each unmarshalled item.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecasterNotesExportActivitiesComplexTypeDescriptor: the XML form of ForecasterNotesExportActivitiesComplexType: the list of forecasterNotesExportActivity elements.
 */
public class ForecasterNotesExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ForecasterNotesExportActivitiesComplexTypeDescriptor() {
        super();
        setXMLName("forecasterNotesExportActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _forecasterNotesExportActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType.class, "_forecasterNotesExportActivityList", "forecasterNotesExportActivity", org.exolab.castor.xml.NodeType.Element);
        // The getter returns the list for writing; each element read is built by the constructor
        // reference and passed to addForecasterNotesExportActivity.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecasterNotesExportActivitiesComplexType, nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType>(ForecasterNotesExportActivitiesComplexType::getForecasterNotesExportActivity, ForecasterNotesExportActivitiesComplexType::addForecasterNotesExportActivity, nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType::new));
        // Attaches the item descriptor directly, so every list entry is mapped with its areaId
        // element.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType.class;
    }
}
