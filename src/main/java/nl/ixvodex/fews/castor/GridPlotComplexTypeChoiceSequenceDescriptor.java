package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequenceDescriptor: the XML form of GridPlotComplexTypeChoiceSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridPlotComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridPlotComplexTypeChoiceSequenceDescriptor() {
        super();
        setXMLName("GridPlotComplexTypeChoiceSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence.class;
    }
}
