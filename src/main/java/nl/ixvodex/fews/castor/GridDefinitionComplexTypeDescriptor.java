/*
 * Describes to Castor how a GridDefinitionComplexType maps to XML: an element named
 * GridDefinitionComplexType in the fews namespace whose six children geoDatum, upperLeftCorner,
 * rows, columns, cellwidth and cellheight form an ordered sequence. The constructor builds one
 * field descriptor per child. Each one pairs a Java field name and an XML element name with method
 * references on the bean that read and write the value. Every field is marked required and gets a
 * validator with a minimum of one occurrence, so each of the six elements must be present.
 * getJavaClass ties the finished descriptor back to the bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridDefinitionComplexTypeDescriptor: the XML form of GridDefinitionComplexType: geo datum, upper left corner, rows, columns and cell size of a grid.
 */
public class GridDefinitionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridDefinitionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GridDefinitionComplexType");
        // Sequence compositor: the children are described in the order the blocks below add them,
        // so moving an addFieldDescriptor block changes the expected element order.
        setCompositorAsSequence();
        // Both locals are reused by every block, but each block assigns a fresh descriptor and a
        // fresh validator, so no settings leak from one field to the next.
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // A plain getter and setter pair is enough for a String, because null already means the
        // value is absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridDefinitionComplexType::getGeoDatum, GridDefinitionComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _upperLeftCorner
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoPointComplexType.class, "_upperLeftCorner", "upperLeftCorner", org.exolab.castor.xml.NodeType.Element);
        // upperLeftCorner holds a nested GeoPointComplexType, so the handler also gets its
        // constructor reference for creating an instance when the element is read. Unlike the
        // string field, it is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridDefinitionComplexType::getUpperLeftCorner, GridDefinitionComplexType::setUpperLeftCorner, nl.ixvodex.fews.castor.GeoPointComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _rows
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_rows", "rows", org.exolab.castor.xml.NodeType.Element);
        // A primitive int cannot show whether it was set, because 0 is both the default and a real
        // value. The handler therefore also gets hasRows to tell an unset field from rows = 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GridDefinitionComplexType::getRows, GridDefinitionComplexType::hasRows, GridDefinitionComplexType::setRows));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _columns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_columns", "columns", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GridDefinitionComplexType::getColumns, GridDefinitionComplexType::hasColumns, GridDefinitionComplexType::setColumns));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _cellwidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_cellwidth", "cellwidth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GridDefinitionComplexType::getCellwidth, GridDefinitionComplexType::hasCellwidth, GridDefinitionComplexType::setCellwidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _cellheight
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_cellheight", "cellheight", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GridDefinitionComplexType::getCellheight, GridDefinitionComplexType::hasCellheight, GridDefinitionComplexType::setCellheight));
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
        return nl.ixvodex.fews.castor.GridDefinitionComplexType.class;
    }
}
