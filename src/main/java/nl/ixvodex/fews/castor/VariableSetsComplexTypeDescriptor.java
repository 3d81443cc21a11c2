/*
 * Defines the Castor mapping for VariableSetsComplexType: a sequence holding one or more variable
 * elements in the fews namespace. Each variable element is unmarshalled into a new
 * VariableComplexType and appended with addVariable. The attributes and content of each variable
 * are handled by VariableComplexTypeDescriptor. Marshalling reads the list back through
 * getVariable.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * ClassDescriptor for VariableSetsComplexType
 */
public class VariableSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "VariableSetsComplexType";
    private XMLFieldDescriptor identity;

    public VariableSetsComplexTypeDescriptor() {
        setCompositorAsSequence();
        FieldHandler handler;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator v = null;

        // -- local element descriptors
        XMLFieldDescriptorImpl elemDesc = null;

        // -- _variableList
        desc = new XMLFieldDescriptorImpl(VariableComplexType.class, "_variableList", "variable", NodeType.Element);
        // The generic parameters tie the list handler to VariableSetsComplexType as owner and
        // VariableComplexType as item type.
        handler = new XmlListFieldHandler<VariableSetsComplexType, VariableComplexType>(VariableSetsComplexType::getVariable, VariableSetsComplexType::addVariable, VariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued, so each variable element adds one list entry instead of replacing the
        // previous one.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _variableList
        v = new FieldValidator();
        // At least one variable is required; an empty list fails validation, while two or more are
        // accepted.
        v.setMinOccurs(1);
        desc.setValidator(v);
    }//-- VariableSetsComplexTypeDescriptor()


    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * No identity field is assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.VariableSetsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Validation is delegated to this descriptor and the list field validator registered above.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
