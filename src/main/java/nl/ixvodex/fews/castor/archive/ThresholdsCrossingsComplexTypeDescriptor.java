/*
 * Tells Castor how ThresholdsCrossingsComplexType maps onto XML: a sequence of child elements in
 * the archive namespace, startTime, endTime and header, then one or more thresholdCrossing
 * elements. The constructor builds one field descriptor per field and wires each to the type's
 * accessors and to a constructor for new child objects. It then attaches a FieldValidator to each.
 * The two times are optional, while header and the crossing list are required with at least one
 * occurrence. The overridden getters report the bound class, XML name and namespace, and
 * getValidator returns this so Validator can check each field.
 */
package nl.ixvodex.fews.castor.archive;

@SuppressWarnings("rawtypes") 
public class ThresholdsCrossingsComplexTypeDescriptor 
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ThresholdsCrossingsComplexType";


    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public ThresholdsCrossingsComplexTypeDescriptor( ) {
        super( );

        // Elements are expected in the order their descriptors are added below, so reordering
        // these blocks changes the XML that is expected.
        setCompositorAsSequence( );

        @SuppressWarnings("unused")
        Object objectRef;
        @SuppressWarnings("unused")
        Class<String> elemDef;
        @SuppressWarnings("unused")
        Class<String> fieldType;
        org.exolab.castor.xml.FieldValidator typeValidator;


        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _startTimeDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        DateTimeComplexType.class, "_startTime", "startTime", 
                        org.exolab.castor.xml.NodeType.Element );

        // The handler is given DateTimeComplexType::new as the factory for this nested object.
        _startTimeDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::getStartTime, 
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::setStartTime, 
                        DateTimeComplexType::new ) );

              _startTimeDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              // There is no setRequired call here and no minOccurs below, so startTime may be
              // absent and still validate.
              _startTimeDesc.setMultivalued(false);

        addFieldDescriptor(_startTimeDesc);
        
        //-- validation code for: _startTimeDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        _startTimeDesc.setValidator(typeValidator);


        // endTime follows the same optional pattern as startTime and comes second in the sequence.
        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _endTimeDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        DateTimeComplexType.class, "_endTime", "endTime", 
                        org.exolab.castor.xml.NodeType.Element );

        _endTimeDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::getEndTime, 
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::setEndTime, 
                        DateTimeComplexType::new ) );

              _endTimeDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              _endTimeDesc.setMultivalued(false);

        addFieldDescriptor(_endTimeDesc);
        
        //-- validation code for: _endTimeDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        _endTimeDesc.setValidator(typeValidator);


        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _headerDesc
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsHeaderComplexType.class, "_header", "header", 
                        org.exolab.castor.xml.NodeType.Element );

        _headerDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::getHeader, 
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::setHeader, 
                        StatisticsHeaderComplexType::new ) );

              _headerDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              // header is required, so a missing header fails validation through the minOccurs 1
              // set below.
              _headerDesc.setRequired(true);
              _headerDesc.setMultivalued(false);

        addFieldDescriptor(_headerDesc);
        
        //-- validation code for: _headerDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        _headerDesc.setValidator(typeValidator);


        // The Java field is the list _thresholdCrossingList, but each of its entries is written as
        // a repeated thresholdCrossing element.
        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _thresholdCrossingListDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        ThresholdCrossingComplexType.class, "_thresholdCrossingList", 
                        "thresholdCrossing", org.exolab.castor.xml.NodeType.Element );

        // A list handler replaces the plain getter/setter pair: it is given getThresholdCrossing,
        // the add method and a constructor for new entries.
        _thresholdCrossingListDesc.setHandler( 
                new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType, ThresholdCrossingComplexType>(
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::getThresholdCrossing, 
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::addThresholdCrossing,
                        ThresholdCrossingComplexType::new ) );


              _thresholdCrossingListDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              _thresholdCrossingListDesc.setRequired(true);
              // Multivalued with minOccurs 1 means one or more thresholdCrossing elements, so an
              // empty list fails validation.
              _thresholdCrossingListDesc.setMultivalued(true);

        addFieldDescriptor(_thresholdCrossingListDesc);
        
        //-- validation code for: _thresholdCrossingListDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        _thresholdCrossingListDesc.setValidator(typeValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode and no parent descriptor; the four fields registered above are the full
        // description.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this lets Validator run the four field validators set in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
    
}
