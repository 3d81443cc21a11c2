/*
 * Describes PcrOutputVariableComplexType: three attributes (variableId, dataType, convertDatum)
 * and one child element, timeSeriesSet. Each field uses a handler chosen by its kind: a plain
 * getter/setter for the string id, an enum-converting handler for dataType, an optional-primitive
 * handler for the boolean, and a handler with a factory for the nested set. Only variableId and
 * timeSeriesSet are required.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrOutputVariableComplexTypeDescriptor: the XML form of PcrOutputVariableComplexType: a variable that the model writes, stored in its time series set.
 */
public class PcrOutputVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrOutputVariableComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrOutputVariableComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrOutputVariableComplexType::getVariableId, PcrOutputVariableComplexType::setVariableId));
        desc.setImmutable(true);
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Required plus minOccurs 1, so an output variable without variableId fails validation.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _dataType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PcrDataEnumStringType.class, "_dataType", "dataType", org.exolab.castor.xml.NodeType.Attribute);
        // dataType takes PcrDataEnumStringType values, and the enum handler converts the attribute
        // text. The field is not marked required, so the attribute may be left out.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PcrDataEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(PcrOutputVariableComplexType::getDataType, PcrOutputVariableComplexType::setDataType)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _convertDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertDatum", "convertDatum", org.exolab.castor.xml.NodeType.Attribute);
        // convertDatum is a primitive boolean, which cannot hold null. The handler therefore also
        // takes hasConvertDatum and deleteConvertDatum, so that an absent attribute can be told
        // apart from an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PcrOutputVariableComplexType::getConvertDatum, PcrOutputVariableComplexType::hasConvertDatum, PcrOutputVariableComplexType::setConvertDatum, PcrOutputVariableComplexType::deleteConvertDatum));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // When the element is read, the factory reference supplies a new TimeSeriesSetComplexType,
        // which is filled and then passed to setTimeSeriesSet. The element is mandatory.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrOutputVariableComplexType::getTimeSeriesSet, PcrOutputVariableComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PcrOutputVariableComplexType.class;
    }
}
