package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence3Descriptor: the XML form of GridPlotComplexTypeChoiceSequence3: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridPlotComplexTypeChoiceSequence3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridPlotComplexTypeChoiceSequence3Descriptor() {
        super();
        setXMLName("GridPlotComplexTypeChoiceSequence3");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3.class;
    }
}
