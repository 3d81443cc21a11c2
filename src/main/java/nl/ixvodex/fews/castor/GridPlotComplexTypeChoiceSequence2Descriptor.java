package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence2Descriptor: the XML form of GridPlotComplexTypeChoiceSequence2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridPlotComplexTypeChoiceSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridPlotComplexTypeChoiceSequence2Descriptor() {
        super();
        setXMLName("GridPlotComplexTypeChoiceSequence2");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2.class;
    }
}
