/*
 * Tells Castor how a MultipleTableLookupRowComplexType instance maps to XML. Its single field is a
 * repeated lookupTableRow string element. Rows are read into the object through addLookupTableRow
 * and written back from getLookupTableRow.
 */
package nl.ixvodex.fews.castor;


/**
 * Class MultipleTableLookupRowComplexTypeDescriptor.
 */
public class MultipleTableLookupRowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MultipleTableLookupRowComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MultipleTableLookupRowComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _lookupTableRowList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lookupTableRowList", "lookupTableRow", org.exolab.castor.xml.NodeType.Element);
        // Each lookupTableRow element's text is appended as a String through addLookupTableRow.
        // For example, three elements give a list of three strings in the order read. When
        // marshalling, one element is written per list entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<MultipleTableLookupRowComplexType, java.lang.String>(MultipleTableLookupRowComplexType::getLookupTableRow, MultipleTableLookupRowComplexType::addLookupTableRow));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one lookupTableRow is needed; a row table with an empty list fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType.class;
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
