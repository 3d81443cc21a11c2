/*
 * Tells Castor how the combine-members transformation bean maps to XML in its namespace: a
 * repeated inputVariable element, one outputVariable element and an optional className, in that
 * order. The constructor builds and registers one field descriptor per field, each with its
 * handler and validator. The other methods report the fixed class, name and namespace and defer
 * parent and identity to the base function descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class CombineMembersEnsembleTransformationComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public CombineMembersEnsembleTransformationComplexTypeDescriptor() {
        super();
        // Registers a new base function descriptor as the parent, which getExtends and getIdentity
        // reach through super.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CombineMembersEnsembleTransformationComplexType";
        setCompositorAsSequence();
        ClassDescriptor temp;
        FieldDescriptor temp2;
        FieldValidator temp3;
        temp2 = null;
        temp = null;
        temp2 = null;
        XMLFieldDescriptorImpl desc1 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariableList", "inputVariable", NodeType.Element);
        // The list handler reads the whole list through the array getter and adds each
        // unmarshalled element through addInputVariable, creating new InputVariableComplexType
        // instances as needed.
        desc1.setHandler(new XmlListFieldHandler<nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType, nl.ixvodex.fews.castor.InputVariableComplexType>(nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::getInputVariable, nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::addInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setRequired(true);
        // Multivalued, so each inputVariable element in the XML becomes one list entry instead of
        // overwriting a single value.
        desc1.setMultivalued(true);
        this.addFieldDescriptor(desc1);
        temp3 = new FieldValidator();
        // At least two input variables are needed: a bean with one fails validation, while two or
        // more pass.
        temp3.setMinOccurs(2);
        desc1.setValidator(temp3);
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::getOutputVariable, nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        this.addFieldDescriptor(desc2);
        temp3 = new FieldValidator();
        // A missing outputVariable element is a validation error.
        temp3.setMinOccurs(1);
        desc2.setValidator(temp3);
        XMLFieldDescriptorImpl desc3 = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        desc3.setImmutable(true);
        desc3.setHandler(new XmlFieldGetterSetter(nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::getClassName, nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType::setClassName));
        desc3.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc3.setMultivalued(false);
        this.addFieldDescriptor(desc3);
        // className is optional, but an empty value fails the minimum length of 1; whitespace is
        // preserved, so it counts toward that length.
        temp3 = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            temp3.setValidator(typeValidator);
        }
        desc3.setValidator(temp3);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // Uses an identity declared here when present, otherwise the base descriptor's.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so the field validators set up in the
        // constructor are what the bean's validate applies.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
