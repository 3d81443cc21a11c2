/*
 * Tells the Castor XML framework how to map StructurePumpSpeedHeadDischargeTableRecordComplexType
 * to XML. The constructor registers one element field each for speed, head and discharge. Every
 * one of them is a primitive float, read and written through the record's getter and setter method
 * references. Castor calls getJavaClass to pair this descriptor with the record class, and the
 * three field descriptors drive both marshalling and unmarshalling of a row.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableRecordComplexTypeDescriptor: the XML form of StructurePumpSpeedHeadDischargeTableRecordComplexType (one table row: `speed`, `head`, `discharge`, in any order as the speed-discharge record).
 */
public class StructurePumpSpeedHeadDischargeTableRecordComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructurePumpSpeedHeadDischargeTableRecordComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpSpeedHeadDischargeTableRecordComplexType");
        // One local is reused for each field. Each block configures it fully before
        // addFieldDescriptor registers it, and only then reassigns it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _speed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_speed", "speed", org.exolab.castor.xml.NodeType.Element);
        // Float.TYPE is the primitive float class, so a plain getter and setter pair is enough.
        // Unlike the object-typed fields of the choice descriptor, no constructor is passed,
        // because there is no child object to create.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpSpeedHeadDischargeTableRecordComplexType::getSpeed, StructurePumpSpeedHeadDischargeTableRecordComplexType::setSpeed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: speed, head and discharge each map to one value per row, not a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _head
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_head", "head", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpSpeedHeadDischargeTableRecordComplexType::getHead, StructurePumpSpeedHeadDischargeTableRecordComplexType::setHead));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpSpeedHeadDischargeTableRecordComplexType::getDischarge, StructurePumpSpeedHeadDischargeTableRecordComplexType::setDischarge));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType.class;
    }
}
