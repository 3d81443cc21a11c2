/*
 * Maps LookupDisplayGeneralComplexType to and from XML for Castor as a sequence of two optional
 * string elements in the fews namespace, reportDirectory then externalBrowser. Each is bound
 * through method references to the matching getter and setter. Neither field is required or has a
 * minimum count, so an empty general element validates.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayGeneralComplexTypeDescriptor: the XML form of LookupDisplayGeneralComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookupDisplayGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookupDisplayGeneralComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookupDisplayGeneralComplexType");
        // The sequence order follows the order of the two addFieldDescriptor calls below, with
        // reportDirectory before externalBrowser.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _reportDirectory
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportDirectory", "reportDirectory", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayGeneralComplexType::getReportDirectory, LookupDisplayGeneralComplexType::setReportDirectory));
        // Immutable, since the String is replaced through setReportDirectory rather than changed
        // in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalBrowser
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalBrowser", "externalBrowser", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayGeneralComplexType::getExternalBrowser, LookupDisplayGeneralComplexType::setExternalBrowser));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to LookupDisplayGeneralComplexType, so the getter and setter
     * references above must be members of that class.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType.class;
    }
}
