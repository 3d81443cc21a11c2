/*
 * Describes to Castor how a TwoDimensionalLookupTableComplexType maps to the element type named
 * below in the fews namespace. It has no parent descriptor and registers a single field, a
 * repeatable lookupTableRow element that must occur at least once. Rows are read back as an array
 * through getLookupTableRow, appended one by one through addLookupTableRow while unmarshalling,
 * and created empty by the row constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class TwoDimensionalLookupTableComplexTypeDescriptor.
 */
public class TwoDimensionalLookupTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TwoDimensionalLookupTableComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TwoDimensionalLookupTableComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _lookupTableRowList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType.class, "_lookupTableRowList", "lookupTableRow", org.exolab.castor.xml.NodeType.Element);
        // The no-argument getLookupTableRow overload is used here, not the indexed one, so the
        // handler sees all rows at once.
        desc.setHandler(new XmlListFieldHandler<TwoDimensionalLookupTableComplexType, nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType>(
                (TwoDimensionalLookupTableComplexType c) -> c.getLookupTableRow(), (TwoDimensionalLookupTableComplexType c, nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType v) -> c.addLookupTableRow(v), nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued: each lookupTableRow element adds one row in document order.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A table with no rows fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null, since identity is never assigned.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
