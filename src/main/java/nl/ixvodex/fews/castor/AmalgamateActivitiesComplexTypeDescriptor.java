/*
 * Tells Castor how AmalgamateActivitiesComplexType maps to XML. The constructor registers one
 * repeatable amalgamateObservedData child element in the fews namespace. Each occurrence is bound
 * to an AmalgamateActivityComplexType, and that type's own descriptor maps its contents.
 * getJavaClass ties this descriptor to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateActivitiesComplexTypeDescriptor: the XML form of AmalgamateActivitiesComplexType: a list of amalgamateObservedData elements.
 */
public class AmalgamateActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AmalgamateActivitiesComplexTypeDescriptor() {
        super();
        setXMLName("amalgamateActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _amalgamateObservedDataList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AmalgamateActivityComplexType.class, "_amalgamateObservedDataList", "amalgamateObservedData", org.exolab.castor.xml.NodeType.Element);
        // The handler reads through getAmalgamateObservedData and stores each item read through
        // addAmalgamateObservedData. It is also handed the AmalgamateActivityComplexType
        // constructor as the factory for new items.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AmalgamateActivitiesComplexType, nl.ixvodex.fews.castor.AmalgamateActivityComplexType>(AmalgamateActivitiesComplexType::getAmalgamateObservedData, AmalgamateActivitiesComplexType::addAmalgamateObservedData, nl.ixvodex.fews.castor.AmalgamateActivityComplexType::new));
        // Hands the mapping of each item's areaId child to the nested type's descriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AmalgamateActivityComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each repeated amalgamateObservedData element adds an entry instead of
        // replacing one.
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
        return nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType.class;
    }
}
