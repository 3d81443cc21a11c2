/*
 * Describes the unnamed choice inside a trend group. The choice compositor admits either repeated
 * timeSeriesSet elements or repeated child elements, not both. Each list handler binds one element
 * name to the choice bean's getter and add method. TrendGroupComplexTypeDescriptor plugs this
 * descriptor into its container field, so these elements sit directly inside the group's content.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TrendGroupComplexTypeChoiceDescriptor: the XML form of TrendGroupComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TrendGroupComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TrendGroupComplexTypeChoiceDescriptor() {
        super();
        // No namespace is set at class level, only on the two field descriptors.
        setXMLName("TrendGroupComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeSeriesSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TrendGroupComplexTypeChoice, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(TrendGroupComplexTypeChoice::getTimeSeriesSet, TrendGroupComplexTypeChoice::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each timeSeriesSet element in a document becomes one entry; for example,
        // three such elements give three entries.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _childList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TrendGroupChildComplexType.class, "_childList", "child", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TrendGroupComplexTypeChoice, nl.ixvodex.fews.castor.TrendGroupChildComplexType>(TrendGroupComplexTypeChoice::getChild, TrendGroupComplexTypeChoice::addChild, nl.ixvodex.fews.castor.TrendGroupChildComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Child elements repeat in the same way, and each carries its key as the foreignKey
        // attribute, per TrendGroupChildComplexTypeDescriptor.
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
        return nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice.class;
    }
}
