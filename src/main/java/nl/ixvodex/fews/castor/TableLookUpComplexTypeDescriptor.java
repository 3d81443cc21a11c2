/*
 * Describes to Castor the XML form of TableLookUpComplexType as an ordered sequence of elements:
 * look-up and output variable ids, row and column counts, a data type, the lookUpData list, the
 * rowwise/columnwise/rowdata choice and an info block. Each field descriptor pairs an XML name
 * with a getter and setter of TableLookUpComplexType. Mandatory fields also get a validator with a
 * minimum of one occurrence. The choice sits in a container field described by
 * TableLookUpComplexTypeChoiceDescriptor, so its elements appear directly in this element without
 * a wrapper.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TableLookUpComplexTypeDescriptor: the XML form of TableLookUpComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TableLookUpComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TableLookUpComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TableLookUpComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below sets the
        // element order, so moving a block changes where that element is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        // Reassigned for each mandatory field; optional fields get a fresh FieldValidator inline
        // instead.
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _lookUpVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lookUpVariableId", "lookUpVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableLookUpComplexType::getLookUpVariableId, TableLookUpComplexType::setLookUpVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired and a validator with minOccurs 1 together make lookUpVariableId mandatory;
        // the same pair recurs for rows, columns, lookUpData, the choice and info.
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _outputVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableLookUpComplexType::getOutputVariableId, TableLookUpComplexType::setOutputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputVariableId gets neither setRequired nor a minimum, so a table without it still
        // validates.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rows
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_rows", "rows", org.exolab.castor.xml.NodeType.Element);
        // rows is a primitive int that cannot be null, so the handler is also given hasRows. No
        // delete method is passed, unlike the optional primitive handlers used in
        // TableTimeSeriesComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TableLookUpComplexType::getRows, TableLookUpComplexType::hasRows, TableLookUpComplexType::setRows));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _columns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_columns", "columns", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TableLookUpComplexType::getColumns, TableLookUpComplexType::hasColumns, TableLookUpComplexType::setColumns));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter handler and converts between the element
        // text and a DataTypeEnumStringType value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TableLookUpComplexType::getType, TableLookUpComplexType::setType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lookUpData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ListComplexType.class, "_lookUpData", "lookUpData", org.exolab.castor.xml.NodeType.Element);
        // This handler also takes the ListComplexType constructor, used for the object that a
        // lookUpData element is read into.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableLookUpComplexType::getLookUpData, TableLookUpComplexType::setLookUpData, nl.ixvodex.fews.castor.ListComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _tableLookUpComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableLookUpComplexTypeChoice.class, "_tableLookUpComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableLookUpComplexType::getTableLookUpComplexTypeChoice, TableLookUpComplexType::setTableLookUpComplexTypeChoice, nl.ixvodex.fews.castor.TableLookUpComplexTypeChoice::new));
        // The XML name given above never appears in a document. As a container, the choice
        // object's own fields (rowwise, columnwise, rowdata) are written and read in place of a
        // wrapper element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TableLookUpComplexTypeChoiceDescriptor());
        // Because the choice is required with minOccurs 1, one of rowwise, columnwise or rowdata
        // has to be present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _info
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InfoComplexType.class, "_info", "info", org.exolab.castor.xml.NodeType.Element);
        // info closes the sequence and is mandatory, like the choice before it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableLookUpComplexType::getInfo, TableLookUpComplexType::setInfo, nl.ixvodex.fews.castor.InfoComplexType::new));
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
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TableLookUpComplexType.class;
    }
}
