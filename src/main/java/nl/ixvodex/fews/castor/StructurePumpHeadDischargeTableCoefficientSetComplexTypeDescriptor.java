/*
 * Describes to Castor the XML form of a pump head-discharge table coefficient set. The inherited
 * coefficient set fields stay with the extended base descriptor, and this one adds one or more
 * headDischargeTableRecord elements, each holding a head and a discharge. Each record element is
 * built through the record constructor and appended with addHeadDischargeTableRecord, and when
 * writing, the records are read back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableCoefficientSetComplexTypeDescriptor: the XML form of StructurePumpHeadDischargeTableCoefficientSetComplexType (the table records `headDischargeTableRecord` (head, discharge) after the fields of the coefficient set base).
 */
public class StructurePumpHeadDischargeTableCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpHeadDischargeTableCoefficientSetComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpHeadDischargeTableCoefficientSetComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _headDischargeTableRecordList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType.class, "_headDischargeTableRecordList", "headDischargeTableRecord", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructurePumpHeadDischargeTableCoefficientSetComplexType, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType>(StructurePumpHeadDischargeTableCoefficientSetComplexType::getHeadDischargeTableRecord, StructurePumpHeadDischargeTableCoefficientSetComplexType::addHeadDischargeTableRecord, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Being required, together with the minimum set below, makes validation reject a table
        // coefficient set that has no records.
        desc.setRequired(true);
        desc.setMultivalued(true);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A set with zero headDischargeTableRecord elements fails validation, while a set with one
        // or more passes; no upper limit is given.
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
        return nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType.class;
    }
}
