/*
 * Maps ObsoleteTimeSeriesSetChoice to XML as a choice that holds a repeatable list of
 * ObsoleteTimeSeriesSetChoiceSequence groups. Each group is read with its own descriptor and
 * appended to the bean's list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceDescriptor: the XML form of ObsoleteTimeSeriesSetChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObsoleteTimeSeriesSetChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObsoleteTimeSeriesSetChoiceDescriptor() {
        super();
        setXMLName("ObsoleteTimeSeriesSetChoice");
        // A choice compositor means one of the alternatives, here the sequence list, is used
        // inside the element.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _obsoleteTimeSeriesSetChoiceSequenceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence.class, "_obsoleteTimeSeriesSetChoiceSequenceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // On unmarshal, each group is created with the constructor reference and passed to
        // addObsoleteTimeSeriesSetChoiceSequence. On marshal, the list comes from
        // getObsoleteTimeSeriesSetChoiceSequence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ObsoleteTimeSeriesSetChoice, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence>(ObsoleteTimeSeriesSetChoice::getObsoleteTimeSeriesSetChoiceSequence, ObsoleteTimeSeriesSetChoice::addObsoleteTimeSeriesSetChoiceSequence, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceDescriptor());
        // Multivalued, so the group may occur more than once, one list entry per occurrence.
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
        return nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice.class;
    }
}
