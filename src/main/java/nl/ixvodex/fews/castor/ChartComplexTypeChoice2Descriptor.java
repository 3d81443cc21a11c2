/*
 * Tells Castor how ChartComplexTypeChoice2 maps to XML elements in the namespace held in nsURI.
 * The constructor registers two element fields, rightAxisTickUnit and rightAxisTick, under a
 * choice compositor, each with a handler built from the class's own methods and a field validator.
 * The remaining getters report the mapped class and the namespace, name the descriptor itself as
 * the type validator, and return null for access mode, base descriptor, identity, prefix and XML
 * name.
 */
package nl.ixvodex.fews.castor;

public class ChartComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null; xmlName and identity below are likewise
     * never set and their getters return null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public ChartComplexTypeChoice2Descriptor() {
        super();
        // Marks the fields registered below as alternatives of an XML choice, so an instance is
        // expected to carry either the tick unit or the tick list.
        setCompositorAsChoice();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_rightAxisTickUnit", "rightAxisTickUnit", org.exolab.castor.xml.NodeType.Element);
        // The handler receives the getter, the presence test, the setter and the delete method, so
        // the presence flag, not the double alone, shows whether a unit was given.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.ChartComplexTypeChoice2::getRightAxisTickUnit,
                nl.ixvodex.fews.castor.ChartComplexTypeChoice2::hasRightAxisTickUnit, nl.ixvodex.fews.castor.ChartComplexTypeChoice2::setRightAxisTickUnit,
                nl.ixvodex.fews.castor.ChartComplexTypeChoice2::deleteRightAxisTickUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _rightAxisTickUnit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator;
            // The DoubleValidator is given no bounds here, so any double passes this field's type
            // check.
            typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _rightAxisTickList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisTickComplexType.class, "_rightAxisTickList", "rightAxisTick", org.exolab.castor.xml.NodeType.Element);
        // The list handler receives the no-argument array getter, the single-tick adder and a
        // ChartAxisTickComplexType constructor reference for making new tick objects.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ChartComplexTypeChoice2, nl.ixvodex.fews.castor.ChartAxisTickComplexType>(nl.ixvodex.fews.castor.ChartComplexTypeChoice2::getRightAxisTick,
                nl.ixvodex.fews.castor.ChartComplexTypeChoice2::addRightAxisTick, nl.ixvodex.fews.castor.ChartAxisTickComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _rightAxisTickList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one rightAxisTick is required for this field, and no maximum is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }


    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means no base descriptor, so this mapping declares only the fields added in the
        // constructor.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ChartComplexTypeChoice2.class;
    }

    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, so validating a ChartComplexTypeChoice2
        // goes through the field validators set in the constructor.
        return this;
    }

    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
