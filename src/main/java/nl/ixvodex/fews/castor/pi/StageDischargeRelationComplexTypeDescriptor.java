/*
 * Describes to Castor how a StageDischargeRelationComplexType maps to XML as three attributes:
 * stage and discharge are required floats, and flag is an optional int. Each attribute is bound to
 * the bean through getter, presence-check and setter references, and each gets its own field
 * validator. Castor reads this descriptor when it marshals, unmarshals or validates the bean.
 * getValidator returns the descriptor itself, so the validators registered in the constructor do
 * the checking.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StageDischargeRelationComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * Namespace URI reported for the type as a whole; none of the three attribute descriptors
     * below is given a namespace of its own.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "StageDischargeRelationComplexType";
    private XMLFieldDescriptor identity;

    @SuppressWarnings("unused")
    public StageDischargeRelationComplexTypeDescriptor() {
        final ClassDescriptor extendedDescriptor = null;
        final FieldValidator typeValidator = null;
        XMLFieldDescriptorImpl desc;

        // A primitive float cannot be null, so hasStage is passed alongside the getter and setter;
        // it is what lets the handler tell an unset stage from a stage of 0.0.
        desc = new XMLFieldDescriptorImpl(float.class, "_stage", "stage", NodeType.Attribute);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargeRelationComplexType::getStage,
                StageDischargeRelationComplexType::hasStage,
                StageDischargeRelationComplexType::setStage));
        // Required, together with minOccurs 1, makes validation fail when the stage attribute is
        // missing. The FloatValidator only checks that the value is a float, because no bounds are
        // set on it.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator _stageFV = new FieldValidator();
        _stageFV.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator1 = new org.exolab.castor.xml.validators.FloatValidator();
            _stageFV.setValidator(typeValidator1);
        }
        desc.setValidator(_stageFV);

        // discharge mirrors stage: a required float attribute with a presence check and minOccurs
        // 1, so both values must be present for a relation to validate.
        desc = new XMLFieldDescriptorImpl(float.class, "_discharge", "discharge", NodeType.Attribute);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargeRelationComplexType::getDischarge,
                StageDischargeRelationComplexType::hasDischarge,
                StageDischargeRelationComplexType::setDischarge));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator _dischargeFV = new FieldValidator();
        _dischargeFV.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator1 = new org.exolab.castor.xml.validators.FloatValidator();
            _dischargeFV.setValidator(typeValidator1);
        }
        desc.setValidator(_dischargeFV);

        // The optional int handler also receives deleteFlag so the value can be cleared. No
        // minOccurs is set, so a relation without a flag attribute still validates.
        desc = new XMLFieldDescriptorImpl(int.class, "_flag", "flag", NodeType.Attribute);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(StageDischargeRelationComplexType::getFlag,
                StageDischargeRelationComplexType::hasFlag,
                StageDischargeRelationComplexType::setFlag,
                StageDischargeRelationComplexType::deleteFlag));
        addFieldDescriptor(desc);
        FieldValidator _flagFV = new FieldValidator();
        { // -- local scope
            // The IntValidator has no bounds set, so any int passes.
            org.exolab.castor.xml.validators.IntValidator typeValidator1 = new org.exolab.castor.xml.validators.IntValidator();
            _flagFV.setValidator(typeValidator1);
        }
        desc.setValidator(_flagFV);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning the descriptor itself means the bean is checked against the field validators added
     * in the constructor, including the minOccurs rules on stage and discharge.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
