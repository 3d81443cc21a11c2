/*
 * Tells Castor how AmalgamateObservedComplexType maps to XML: two single child elements in the
 * fews namespace, general and then activities. Each is bound through the class's getter and setter
 * and given a constructor for its nested object. Each is also described by the nested type's own
 * descriptor, so reading descends from here into GeneralAmalgamateComplexType and into
 * AmalgamateActivitiesComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateObservedComplexTypeDescriptor: the XML form of AmalgamateObservedComplexType: general and activities elements.
 */
public class AmalgamateObservedComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AmalgamateObservedComplexTypeDescriptor() {
        super();
        setXMLName("amalgamateObservedComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralAmalgamateComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The handler is handed the GeneralAmalgamateComplexType constructor so a nested object
        // can be created when the element is read, then stored with setGeneral.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AmalgamateObservedComplexType::getGeneral, AmalgamateObservedComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralAmalgamateComplexType::new));
        // Hands the mapping of general's own children to its type's descriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralAmalgamateComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as general. The new AmalgamateActivitiesComplexType then holds the
        // repeatable amalgamateObservedData list that its own descriptor registers.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AmalgamateObservedComplexType::getActivities, AmalgamateObservedComplexType::setActivities, nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AmalgamateActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so a second activities element would go through setActivities and replace
        // the first object.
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
        return nl.ixvodex.fews.castor.AmalgamateObservedComplexType.class;
    }
}
