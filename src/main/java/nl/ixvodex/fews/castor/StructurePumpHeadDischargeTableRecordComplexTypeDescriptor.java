/*
 * Describes how Castor reads and writes one head/discharge table row as XML. The constructor sets
 * the type's namespace and name, then adds one element field each for `head` and `discharge`. Each
 * field is bound to the row class through a getter and setter pair. The two overrides tell Castor
 * which Java class this descriptor maps and that no access mode is set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableRecordComplexTypeDescriptor: the XML form of StructurePumpHeadDischargeTableRecordComplexType (one table row: `head`, `discharge`, in any order as the speed-discharge record).
 */
public class StructurePumpHeadDischargeTableRecordComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructurePumpHeadDischargeTableRecordComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpHeadDischargeTableRecordComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _head
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_head", "head", org.exolab.castor.xml.NodeType.Element);
        // The field type is primitive `float`, and the handler is a plain getter/setter pair with
        // no has-flag check, so an unset value is still read as its default 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpHeadDischargeTableRecordComplexType::getHead, StructurePumpHeadDischargeTableRecordComplexType::setHead));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        // `discharge` uses the same plain primitive handler as `head`, so both fields behave the
        // same when absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpHeadDischargeTableRecordComplexType::getDischarge, StructurePumpHeadDischargeTableRecordComplexType::setDischarge));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Pairs this descriptor with the row class, which Castor creates and fills when it reads a
        // row element.
        return nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType.class;
    }
}
