/*
 * Describes to Castor the Table element of a rating curve version as a list of TablePoint child
 * elements in the Kisters namespace. The constructor registers that single multivalued field. The
 * other methods return the fixed XML name, namespace and Java class, plus nulls for prefix,
 * identity, access mode and parent descriptor.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for Table: the TablePoint elements of a version.
 */
public class TableDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Table";
    private XMLFieldDescriptor identity;

    public TableDescriptor() {
        // Sequence compositor with a single field, so the only content is the TablePoint elements.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _tablePointList
            desc = new XMLFieldDescriptorImpl(TablePoint.class, "_tablePointList", "TablePoint", NodeType.Element);
            // TablePoints are created with TablePoint::new and appended through addTablePoint, and
            // getTablePoint returns them for writing.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Table, TablePoint>(Table::getTablePoint, Table::addTablePoint, TablePoint::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            desc.setMultivalued(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
    }

    public AccessMode getAccessMode(
    ) {
        return null;
    }

    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return Table.class;
    }

    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(
    ) {
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
