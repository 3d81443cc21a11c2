/*
 * Tells Castor how AmalgamateActivityComplexType maps to XML: one areaId string child element in
 * the fews namespace, read and written through getAreaId and setAreaId.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateActivityComplexTypeDescriptor: the XML form of AmalgamateActivityComplexType: its areaId element.
 */
public class AmalgamateActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AmalgamateActivityComplexTypeDescriptor() {
        super();
        setXMLName("amalgamateActivityComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AmalgamateActivityComplexType::getAreaId, AmalgamateActivityComplexType::setAreaId));
        // String values are immutable, so the field is marked as one whose value is replaced whole
        // and never changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued; storing through setAreaId overwrites any earlier value.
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
        return nl.ixvodex.fews.castor.AmalgamateActivityComplexType.class;
    }
}
