/*
 * Describes how a speed-head-discharge coefficient set is read and written as XML. It extends the
 * coefficient set base descriptor and adds one repeating `speedHeadDischargeTableRecord` element,
 * held in a list on the set. Each record element is created through the record's constructor and
 * appended through `addSpeedHeadDischargeTableRecord`. When the set is written, the records are
 * read back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableCoefficientSetComplexTypeDescriptor: the XML form of StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType (the table records `speedHeadDischargeTableRecord` (speed, head, discharge) after the fields of the coefficient set base).
 */
public class StructurePumpSpeedHeadDischargeTableCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpSpeedHeadDischargeTableCoefficientSetComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _speedHeadDischargeTableRecordList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType.class, "_speedHeadDischargeTableRecordList", "speedHeadDischargeTableRecord", org.exolab.castor.xml.NodeType.Element);
        // The array getter supplies the records when writing, the add method appends each one when
        // reading, and the constructor makes each new record, so records keep document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType, nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType>(StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType::getSpeedHeadDischargeTableRecord, StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType::addSpeedHeadDischargeTableRecord, nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with a minimum of 1: a set with zero records fails validation, and one
        // or more records pass.
        desc.setRequired(true);
        desc.setMultivalued(true);
        // A dedicated validator replaces the default so that the minimum can be set; the other
        // fields in these files use an unconfigured validator.
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
        // Binds the descriptor to the coefficient set class whose list the handler fills.
        return nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType.class;
    }
}
