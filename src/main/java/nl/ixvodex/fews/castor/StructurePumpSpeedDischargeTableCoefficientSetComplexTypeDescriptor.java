/*
 * Tells Castor how StructurePumpSpeedDischargeTableCoefficientSetComplexType maps to XML: its
 * element name, its namespace, its base type descriptor and one field for the repeated
 * speedDischargeTableRecord element. The constructor builds that field descriptor around a handler
 * made from the class's record getter and adder and the record constructor. With it, Castor can
 * read records when writing, and create and append one record per element when reading. The other
 * methods report what the constructor set up.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class StructurePumpSpeedDischargeTableCoefficientSetComplexTypeDescriptor extends CoefficientSetBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public StructurePumpSpeedDischargeTableCoefficientSetComplexTypeDescriptor() {
        super();
        // Registers a fresh base coefficient set descriptor as the parent, so the base type's
        // fields are described there and not repeated here.
        this.setExtendsWithoutFlatten(new CoefficientSetBaseComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "StructurePumpSpeedDischargeTableCoefficientSetComplexType";
        // Sequence compositor: child elements are expected in their declared order.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Binds the private list field to the speedDischargeTableRecord name, read as an element
        // and not as an attribute.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StructurePumpSpeedDischargeTableRecordComplexType.class,
                "_speedDischargeTableRecordList",
                "speedDischargeTableRecord",
                NodeType.Element);

        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType, StructurePumpSpeedDischargeTableRecordComplexType>(
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType::getSpeedDischargeTableRecord,
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType::addSpeedDischargeTableRecord,
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and multivalued with a minimum occurrence of one, so validation fails when the
        // record list is empty, while any count from one upward is accepted.
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // Falls back to the base descriptor's identity when none is set here.
        return this.identity == null ? super.getIdentity() : this.identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator, so the field validator added in the
        // constructor takes part in validation.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
