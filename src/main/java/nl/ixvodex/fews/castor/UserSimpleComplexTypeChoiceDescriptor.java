/*
 * Maps the three choice alternatives of UserSimpleComplexTypeChoice to and from XML for Castor.
 * The constructor builds one field descriptor per alternative. Each pairs the choice class's
 * getter with its setter or adder, plus a constructor reference used to create the child object
 * during unmarshalling. Because getValidator returns this descriptor, validating a choice object
 * runs the choice check and the field validators registered in the constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class UserSimpleComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    /**
     * Of the four fields, only nsURI is ever assigned here; the getters for the other three return
     * null.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName;

    private XMLFieldDescriptor identity;


    public UserSimpleComplexTypeChoiceDescriptor() {
        super();

        // Treats the fields below as alternatives of one XML choice, so validation rejects an
        // object that has more than one of them set.
        setCompositorAsChoice();

        // Reused for each field; each is configured and registered before the next field replaces
        // it.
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
        // The constructor reference gives Castor an empty group to fill while reading.
        handler = new XmlFieldGetterSetterNewInstance(
                UserSimpleComplexTypeChoice::getCoefficientReferenceGroup,
                UserSimpleComplexTypeChoice::setCoefficientReferenceGroup,
                CoefficientReferenceGroup::new
        );
        desc.setHandler(handler);
        // As a container, the group writes no element of its own. Its members go straight into the
        // parent, described by the group descriptor set next.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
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
        // Reads the list through the array getter and adds one element per coefficientSet element
        // read. The validator below requires at least one.
        handler = new XmlListFieldHandler<UserSimpleComplexTypeChoice, nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType>(
                UserSimpleComplexTypeChoice::getCoefficientSet,
                UserSimpleComplexTypeChoice::addCoefficientSet,
                ExpressionCoefficientSetComplexType::new
        );
        desc.setHandler(handler);
        // coefficientSet elements are matched only in this namespace, the same one held in nsURI.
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
        // Single-valued. Castor creates the functions object through the constructor reference
        // before reading its contents.
        handler = new XmlFieldGetterSetterNewInstance(
                UserSimpleComplexTypeChoice::getCoefficientSetFunctions,
                UserSimpleComplexTypeChoice::setCoefficientSetFunctions,
                ExpressionCoefficientSetFunctionsComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
//-- validation code for: _coefficientSetFunctions
        fieldValidator = new FieldValidator();
        // Default validator with no minimum, unlike the other two alternatives, which require one
        // occurrence.
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // Returns null: no access mode is declared here.
        return null;
    }

    public ClassDescriptor getExtends() {
        // No base descriptor, as the choice class extends no other mapped type.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        // Names the class the handlers work on and the one Castor instantiates when reading.
        return UserSimpleComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // XMLClassDescriptorImpl implements TypeValidator, so this descriptor validates its own
        // objects.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
