/*
 * Maps GeneralConfigComplexType to the qualified element GeneralConfigComplexType in the fews
 * namespace. Every field is registered as an element (NodeType.Element), never as an attribute.
 * None is marked required, so any of them may be absent. The sequence order is importDir,
 * importIdMap, importUnitConversionsId, then the same three export fields, then writeToFile and
 * timeZone. String fields use a plain getter and setter handler. The boolean writeToFile uses an
 * optional primitive handler, and timeZone uses a handler that can create a TimeZoneComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralConfigComplexTypeDescriptor: the XML form of GeneralConfigComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GeneralConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralConfigComplexTypeDescriptor() {
        super();
        // The namespace is set on the class as well as on each field, so the outer element is
        // namespace-qualified too.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GeneralConfigComplexType");
        // A sequence compositor makes the order of the addFieldDescriptor calls below the expected
        // element order. Moving a block therefore changes which documents validate.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importDir", "importDir", org.exolab.castor.xml.NodeType.Element);
        // The import String fields are immutable values that are replaced as a whole. Without
        // setRequired, a missing importDir leaves the field unset rather than failing validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getImportDir, GeneralConfigComplexType::setImportDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importIdMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importIdMap", "importIdMap", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getImportIdMap, GeneralConfigComplexType::setImportIdMap));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importUnitConversionsId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importUnitConversionsId", "importUnitConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getImportUnitConversionsId, GeneralConfigComplexType::setImportUnitConversionsId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportDir", "exportDir", org.exolab.castor.xml.NodeType.Element);
        // The export block repeats the import block field for field: directory, id map and unit
        // conversions id, each as an optional String element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getExportDir, GeneralConfigComplexType::setExportDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportIdMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportIdMap", "exportIdMap", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getExportIdMap, GeneralConfigComplexType::setExportIdMap));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportUnitConversionsId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportUnitConversionsId", "exportUnitConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralConfigComplexType::getExportUnitConversionsId, GeneralConfigComplexType::setExportUnitConversionsId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _writeToFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_writeToFile", "writeToFile", org.exolab.castor.xml.NodeType.Element);
        // boolean.class is the same Class object as Boolean.TYPE, used elsewhere in this package.
        // The optional handler takes four methods: the getter, a has-check that can tell a missing
        // value from false, the setter, and a delete method that clears the value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GeneralConfigComplexType::getWriteToFile, GeneralConfigComplexType::hasWriteToFile, GeneralConfigComplexType::setWriteToFile, GeneralConfigComplexType::deleteWriteToFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // TimeZoneComplexType::new lets the handler create the nested time zone object when it is
        // needed for unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralConfigComplexType::getTimeZone, GeneralConfigComplexType::setTimeZone, nl.ixvodex.fews.castor.TimeZoneComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared. Readers of this value must accept null.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The bean class named here is the one Castor creates for GeneralConfigComplexType
        // elements.
        return nl.ixvodex.fews.castor.GeneralConfigComplexType.class;
    }
}
