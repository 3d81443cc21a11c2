/*
 * Describes to Castor how MultiDimensionalTableLookUpComplexType maps to XML as an ordered
 * sequence of child elements in the fews namespace. The constructor builds one field descriptor
 * per member and wires it to the class's accessors through a handler. Required members get
 * minOccurs 1, and then each descriptor is registered. The rowwise, columnwise or rowdata
 * alternative is delegated to a nested MultiDimensionalTableLookUpComplexTypeChoiceDescriptor
 * through a container field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MultiDimensionalTableLookUpComplexTypeDescriptor: the XML form of MultiDimensionalTableLookUpComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MultiDimensionalTableLookUpComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MultiDimensionalTableLookUpComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MultiDimensionalTableLookUpComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the element
        // order the descriptor describes, so moving a block changes where that element is
        // expected.
        setCompositorAsSequence();
        // Both variables are reused block by block, and each block makes a fresh FieldValidator,
        // because sharing one instance would let a later setMinOccurs change an earlier field's
        // rule.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _lookUpColVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lookUpColVariableId", "lookUpColVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getLookUpColVariableId, MultiDimensionalTableLookUpComplexType::setLookUpColVariableId));
        // Immutable: the String is replaced on each set rather than changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 means a document without lookUpColVariableId fails validation.
        // outputVariableId below sets neither, so it may be absent.
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _lookUpRowVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lookUpRowVariableId", "lookUpRowVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getLookUpRowVariableId, MultiDimensionalTableLookUpComplexType::setLookUpRowVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _outputVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getOutputVariableId, MultiDimensionalTableLookUpComplexType::setOutputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rows
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_rows", "rows", org.exolab.castor.xml.NodeType.Element);
        // int cannot hold null, so hasRows is passed with the getter and setter to tell whether
        // rows was set. Without it, an absent count and a count of 0 would look alike.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getRows, MultiDimensionalTableLookUpComplexType::hasRows, MultiDimensionalTableLookUpComplexType::setRows));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _columns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_columns", "columns", org.exolab.castor.xml.NodeType.Element);
        // columns follows the rows pattern: it is required, has minOccurs 1, and its presence is
        // tracked by hasColumns.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getColumns, MultiDimensionalTableLookUpComplexType::hasColumns, MultiDimensionalTableLookUpComplexType::setColumns));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the getter/setter pair with the DataTypeEnumStringType class, so
        // the element text is converted to and from that enum. Unlike rows and columns, type is
        // optional.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(MultiDimensionalTableLookUpComplexType::getType, MultiDimensionalTableLookUpComplexType::setType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lookUpColData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ListComplexType.class, "_lookUpColData", "lookUpColData", org.exolab.castor.xml.NodeType.Element);
        // lookUpColData and lookUpRowData are single ListComplexType children whose handler also
        // takes the ListComplexType constructor. Unlike the String fields, they are not marked
        // immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultiDimensionalTableLookUpComplexType::getLookUpColData, MultiDimensionalTableLookUpComplexType::setLookUpColData, nl.ixvodex.fews.castor.ListComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _lookUpRowData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ListComplexType.class, "_lookUpRowData", "lookUpRowData", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultiDimensionalTableLookUpComplexType::getLookUpRowData, MultiDimensionalTableLookUpComplexType::setLookUpRowData, nl.ixvodex.fews.castor.ListComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _multiDimensionalTableLookUpComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice.class, "_multiDimensionalTableLookUpComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice object has no element of its own: setContainer(true) places its rowwise,
        // columnwise or rowdata children directly in this sequence, so the XML name given above is
        // never written.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultiDimensionalTableLookUpComplexType::getMultiDimensionalTableLookUpComplexTypeChoice, MultiDimensionalTableLookUpComplexType::setMultiDimensionalTableLookUpComplexTypeChoice, nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice::new));
        desc.setContainer(true);
        // The nested descriptor supplies the three alternative fields and their choice rule, and a
        // fresh one is built for each parent descriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoiceDescriptor());
        // The choice itself is required with minOccurs 1, the same rule as the ids and counts.
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _info
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InfoComplexType.class, "_info", "info", org.exolab.castor.xml.NodeType.Element);
        // info comes last in the sequence and is optional, since it has no setRequired and only a
        // default validator.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultiDimensionalTableLookUpComplexType::getInfo, MultiDimensionalTableLookUpComplexType::setInfo, nl.ixvodex.fews.castor.InfoComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for the described class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * The handlers above bind MultiDimensionalTableLookUpComplexType method references, so this
     * must return that same class.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType.class;
    }
}
