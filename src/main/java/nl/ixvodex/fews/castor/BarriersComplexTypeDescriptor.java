/*
 * Describes BarriersComplexType for Castor as an ordered sequence of two repeated child elements,
 * variable and then barrier. Each is required at least once and is bound to its own list on the
 * class. Both fields use list handlers built from a getter, an adder and the item constructor. The
 * overrides report the bound class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class BarriersComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "BarriersComplexType";
    private XMLFieldDescriptor identity;

    public BarriersComplexTypeDescriptor() {
        super();
        // Sequence compositor: the variable elements are expected before the barrier elements,
        // following the order in which the descriptors are added below.
        setCompositorAsSequence();



        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _variableList
        desc = new XMLFieldDescriptorImpl(DecisionVariableDefinitionComplexType.class, "_variableList", "variable", NodeType.Element);
        // Each variable element is bound to a DecisionVariableDefinitionComplexType item in the
        // class's variable list through addVariable.
        desc.setHandler(new XmlListFieldHandler<BarriersComplexType, DecisionVariableDefinitionComplexType>(BarriersComplexType::getVariable, BarriersComplexType::addVariable, DecisionVariableDefinitionComplexType::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _variableList
        fieldValidator = new FieldValidator();
        // Zero variable elements fails validation; no maximum is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


        //-- _barrierList
        desc = new XMLFieldDescriptorImpl(BarrierComplexType.class, "_barrierList", "barrier", NodeType.Element);
        // Same list pattern for barrier elements, which hold BarrierComplexType items.
        desc.setHandler(new XmlListFieldHandler<BarriersComplexType, BarrierComplexType>(BarriersComplexType::getBarrier, BarriersComplexType::addBarrier, BarrierComplexType::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _barrierList
        fieldValidator = new FieldValidator();
        // Likewise, at least one barrier is required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


    } //-- BarriersComplexTypeDescriptor()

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
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return BarriersComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
