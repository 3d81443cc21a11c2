/*
 * Describes to Castor how the three choice alternatives of UserPeriodicComplexTypeChoice map to
 * and from XML. The constructor registers one field descriptor per alternative. Each carries a
 * handler built from the choice class's getter and its setter or adder, plus a constructor
 * reference Castor uses to create the child object while reading. getValidator returns this
 * descriptor, so Castor's Validator runs the choice check and the per-field validators registered
 * here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class UserPeriodicComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * nsPrefix, xmlName and identity are never assigned in this class, so their getters return
     * null; only nsURI is given a value.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName;

    private XMLFieldDescriptor identity;


    public UserPeriodicComplexTypeChoiceDescriptor() {
        super();

        // Marks the fields added below as alternatives of an XML choice rather than a sequence, so
        // validation rejects an object with more than one of them set.
        setCompositorAsChoice();

        // These three locals are reused for every field. Each one is fully configured and
        // registered before the next assignment replaces it.
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        
//-- _coefficientReferenceGroup
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.CoefficientReferenceGroup.class,
                "_coefficientReferenceGroup",
                "-error-if-this-is-used-",
                NodeType.Element
        );
        // Getter and setter come from the choice class. The constructor reference lets Castor
        // create an empty group to fill while unmarshalling.
        handler = new XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::getCoefficientReferenceGroup,
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::setCoefficientReferenceGroup,
                nl.ixvodex.fews.castor.CoefficientReferenceGroup::new
        );
        desc.setHandler(handler);
        // Container field: the group has no element of its own, so its members are read and
        // written directly inside the parent, using the group descriptor set on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CoefficientReferenceGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
//-- validation code for: _coefficientReferenceGroup
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

//-- _coefficientSetList
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType.class,
                "_coefficientSetList",
                "coefficientSet",
                NodeType.Element
        );
        // The list handler reads the whole list through the array getter and feeds each element
        // read to addCoefficientSet, one call per coefficientSet element. The minOccurs of 1 set
        // below applies to that count.
        handler = new XmlListFieldHandler<nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice, nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType>(
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::getCoefficientSet,
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::addCoefficientSet,
                nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType::new
        );
        desc.setHandler(handler);
        // coefficientSet elements are matched only in this namespace, the same one nsURI holds.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        
//-- validation code for: _coefficientSetList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
//-- _coefficientSetFunctions
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ExpressionCoefficientSetFunctionsComplexType.class,
                "_coefficientSetFunctions",
                "coefficientSetFunctions",
                NodeType.Element
        );
        // Single-valued handler. The constructor reference creates the functions object before its
        // contents are read.
        handler = new XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::getCoefficientSetFunctions,
                nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::setCoefficientSetFunctions,
                nl.ixvodex.fews.castor.ExpressionCoefficientSetFunctionsComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
//-- validation code for: _coefficientSetFunctions
        fieldValidator = new FieldValidator();
        // A default validator with no minimum, unlike the minOccurs of 1 on the other two fields.
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null: no access mode is declared for this class.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor, since the choice class extends no other mapped type.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Tells Castor which class the handlers above act on and which class to instantiate when
        // unmarshalling.
        return nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator, because XMLClassDescriptorImpl implements
        // TypeValidator; Validator.validate on a choice object ends up here.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
