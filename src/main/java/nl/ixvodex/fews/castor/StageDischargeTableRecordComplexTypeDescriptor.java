/*
 * Maps StageDischargeTableRecordComplexType to XML for Castor: the constructor builds one
 * attribute descriptor each for stage, discharge and offset, binds every one to the record's
 * getter and setter by method reference, and places all three in the package namespace. Stage and
 * discharge are marked required and offset is not. Offset alone is also handed the record's
 * hasOffset check, so an offset that was never set can be told apart from one set to zero. The
 * getters below report the class, namespace and XML name that Castor uses to pick this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class StageDischargeTableRecordComplexTypeDescriptor.
 */
public class StageDischargeTableRecordComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here either, so getIdentity returns null and the record has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StageDischargeTableRecordComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StageDischargeTableRecordComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _stage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_stage", "stage", org.exolab.castor.xml.NodeType.Attribute);
        // The field type is the primitive float class, so the getter and setter pass plain float
        // values, for example stage="1.5" reaching setStage as 1.5f.
        desc.setHandler(new XmlFieldGetterSetter(StageDischargeTableRecordComplexType::getStage, StageDischargeTableRecordComplexType::setStage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetter(StageDischargeTableRecordComplexType::getDischarge, StageDischargeTableRecordComplexType::setDischarge));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _offset
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_offset", "offset", org.exolab.castor.xml.NodeType.Attribute);
        // The extra hasOffset reference lets the handler see whether setOffset was ever called. A
        // record read with stage="1.5" and discharge="20" but no offset attribute keeps hasOffset
        // false and getOffset at 0.0f.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargeTableRecordComplexType::getOffset, StageDischargeTableRecordComplexType::hasOffset, StageDischargeTableRecordComplexType::setOffset));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, so type validation goes through this descriptor and the field
     * descriptors added in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
