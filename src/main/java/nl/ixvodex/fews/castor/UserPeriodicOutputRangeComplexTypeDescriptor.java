/*
 * Maps UserPeriodicOutputRangeComplexType to two required float elements in the fews namespace,
 * lowerLimit then upperLimit, read and written through the bean's plain getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserPeriodicOutputRangeComplexTypeDescriptor: the lowerLimit and upperLimit elements of the periodic output range.
 */
public class UserPeriodicOutputRangeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public UserPeriodicOutputRangeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("UserPeriodicOutputRangeComplexType");
        // The sequence compositor fixes the order: lowerLimit before upperLimit.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _lowerLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_lowerLimit", "lowerLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserPeriodicOutputRangeComplexType::getLowerLimit, UserPeriodicOutputRangeComplexType::setLowerLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The bean keeps plain floats with no presence flag, so an unset limit reads as 0.0f, the
        // same as a written 0. Marking the element required declares it must always appear.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_upperLimit", "upperLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserPeriodicOutputRangeComplexType::getUpperLimit, UserPeriodicOutputRangeComplexType::setUpperLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rule for upperLimit; both limits are required.
        desc.setRequired(true);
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
        // The getter and setter references above must belong to this class.
        return nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType.class;
    }
}
