/*
 * Describes StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType to Castor: its
 * element name, its namespace, a parent descriptor for the functions base type, and one
 * single-valued, required speedDischargeTableRecord element. Its handler wraps the class's getter
 * and setter and the record functions constructor. Castor reads the value through it when writing,
 * and creates and sets a new instance when it meets the element. The getters afterwards return
 * what the constructor set up.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexTypeDescriptor extends CoefficientSetFunctionsBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexTypeDescriptor() {
        super();
        // A separate base functions descriptor is attached as the parent, which keeps the base
        // type's fields out of this descriptor.
        this.setExtendsWithoutFlatten(new CoefficientSetFunctionsBaseComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType";
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Maps the private field to the speedDischargeTableRecord element in the same namespace as
        // the type.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StructurePumpSpeedDischargeTableRecordFunctionsComplexType.class,
                "_speedDischargeTableRecord",
                "speedDischargeTableRecord",
                NodeType.Element);

        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType::getSpeedDischargeTableRecord,
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType::setSpeedDischargeTableRecord,
                nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordFunctionsComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Single-valued and required with a minimum of one: one record functions element is
        // expected, and a null value fails validation.
        desc.setMultivalued(false);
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
        // Uses the base descriptor's identity when this one has none.
        return this.identity == null ? super.getIdentity() : this.identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself as the type validator, so validation goes through the field validator
        // registered in the constructor.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
