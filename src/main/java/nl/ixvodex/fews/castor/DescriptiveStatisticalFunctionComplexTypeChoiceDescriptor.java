/*
 * Describes to Castor how a choice group inside the descriptive statistical function XML maps onto
 * DescriptiveStatisticalFunctionComplexTypeChoice. The constructor registers two repeated
 * elements, value and timeSpan. Each has a handler that reads the whole list through the bean's
 * array getter and, while unmarshalling, adds one item at a time through the bean's add method.
 * When Castor validates an instance, this descriptor acts as the type validator and applies the
 * validators attached to each field.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"unchecked", "ALL"})
public class DescriptiveStatisticalFunctionComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    // Namespace applied to both element fields below and returned by getNameSpaceURI.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    // Never assigned, so getXMLName returns null for this group.
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionComplexTypeChoiceDescriptor() {
        super();
        // Marks the two fields as alternatives, so an instance is expected to hold either value
        // items or timeSpan items.
        setCompositorAsChoice();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl   desc           = null;
        org.exolab.castor.xml.FieldValidator                fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl   oxff           = null;

        //-- initialize element descriptors

        //-- _valueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_valueList", "value", org.exolab.castor.xml.NodeType.Element);
        // The getter returns the current values. The adder is called once per value element read,
        // in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice, java.lang.Integer>((nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice target) -> target.getValue(), (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice target, java.lang.Integer value) -> target.addValue(value)));
        desc.setNameSpaceURI(nsURI);
        // Multivalued lets Castor read repeated value elements into the one list field.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _valueList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Requires at least one value element for this field to validate.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator fv_i = new org.exolab.castor.xml.validators.IntegerValidator();
            // Each integer must lie in 0 to 100 inclusive: 0 and 100 pass, while 101 or -1 fails
            // validation.
            fv_i.setMinInclusive(0);
            fv_i.setMaxInclusive(100);
            fieldValidator.setValidator(fv_i);
        }
        desc.setValidator(fieldValidator);
        //-- _timeSpanList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_timeSpanList", "timeSpan", org.exolab.castor.xml.NodeType.Element);
        // The factory creates each new TimeSpanComplexType, which Castor fills from a timeSpan
        // element and then passes to addTimeSpan.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice, nl.ixvodex.fews.castor.TimeSpanComplexType>((nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice target) -> target.getTimeSpan(), (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice target1, nl.ixvodex.fews.castor.TimeSpanComplexType x) -> target1.addTimeSpan(x), nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSpanList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one timeSpan element is required for this field to validate.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }//-- nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor, so only the two fields registered in the constructor
        // describe the class.
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Never assigned, so no identity field is reported.
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice.class;
    }//-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself validates instances, checking each registered field against its
        // FieldValidator.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }//-- java.lang.String getXMLName()

}
