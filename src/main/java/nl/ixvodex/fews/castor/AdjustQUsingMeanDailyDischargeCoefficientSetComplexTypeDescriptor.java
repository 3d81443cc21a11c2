/*
 * Tells Castor how one coefficient set of the mean daily adjust-Q function is read from and
 * written to XML. The constructor builds the field descriptors once. The inherited coefficient set
 * fields come first, through the parent descriptor. Then come two required primitive elements in a
 * fixed order. getJavaClass names the bean that Castor creates and fills while unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeDescriptor: the XML form of AdjustQUsingMeanDailyDischargeCoefficientSetComplexType (`errorTolerance`, `maxNumberOfIterations` after the fields of the coefficient set base).
 */
public class AdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeDescriptor() {
        super();
        // The base fields are handled by a separate parent descriptor instead of being copied into
        // this one, so they are read and written before errorTolerance.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AdjustQUsingMeanDailyDischargeCoefficientSetComplexType");
        // Sequence compositor: the elements must appear in the order their descriptors are added
        // below, errorTolerance first and then maxNumberOfIterations.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _errorTolerance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_errorTolerance", "errorTolerance", org.exolab.castor.xml.NodeType.Element);
        // A primitive float reads 0 even when the element was never given, so the handler asks
        // hasErrorTolerance, not the value, whether the field is set. This lets a missing element
        // be told apart from a real tolerance of 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::getErrorTolerance, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::hasErrorTolerance, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::setErrorTolerance));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxNumberOfIterations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxNumberOfIterations", "maxNumberOfIterations", org.exolab.castor.xml.NodeType.Element);
        // The same has-method check applies to the int iteration count, so an absent element and
        // an explicit 0 stay distinct.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::getMaxNumberOfIterations, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::hasMaxNumberOfIterations, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::setMaxNumberOfIterations));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given here.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to pair the descriptor with the bean it instantiates for each
        // coefficient set element.
        return nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType.class;
    }
}
