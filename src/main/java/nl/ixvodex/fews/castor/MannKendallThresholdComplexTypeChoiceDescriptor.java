/*
 * Tells Castor how MannKendallThresholdComplexTypeChoice maps to XML: a choice between two double
 * elements, confidenceCoefficient and maximumDrift, in the fews namespace. Each element's handler
 * calls the bean's get, has, set and delete methods, so the bean's _has_ flags record which
 * element was present.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MannKendallThresholdComplexTypeChoiceDescriptor: the XML form of MannKendallThresholdComplexTypeChoice: one of
 * the elements confidenceCoefficient and maximumDrift.
 */
public class MannKendallThresholdComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MannKendallThresholdComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MannKendallThresholdComplexTypeChoice");
        // Choice compositor: the two field descriptors added below are alternatives, so one of the
        // two elements is expected, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _confidenceCoefficient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_confidenceCoefficient", "confidenceCoefficient", org.exolab.castor.xml.NodeType.Element);
        // A primitive double cannot be null, so presence is read from hasConfidenceCoefficient,
        // which setConfidenceCoefficient sets and deleteConfidenceCoefficient clears.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(MannKendallThresholdComplexTypeChoice::getConfidenceCoefficient, MannKendallThresholdComplexTypeChoice::hasConfidenceCoefficient, MannKendallThresholdComplexTypeChoice::setConfidenceCoefficient, MannKendallThresholdComplexTypeChoice::deleteConfidenceCoefficient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maximumDrift
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_maximumDrift", "maximumDrift", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(MannKendallThresholdComplexTypeChoice::getMaximumDrift, MannKendallThresholdComplexTypeChoice::hasMaximumDrift, MannKendallThresholdComplexTypeChoice::setMaximumDrift, MannKendallThresholdComplexTypeChoice::deleteMaximumDrift));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null: this class specifies no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class Castor instantiates and fills when it reads this XML type.
        return nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice.class;
    }
}
