/*
 * Tells Castor how FunctionWithCoefficientSetBaseComplexType maps to XML. The constructor sets the
 * parent descriptor, the namespace, the type name, sequence ordering and one element field,
 * limitVariable. That field is read through the getter, written through the setter, and created
 * with InputVariableComplexType::new. The overridden getters return these settings, and
 * getValidator returns this descriptor itself, so validation uses the field validators registered
 * here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class FunctionWithCoefficientSetBaseComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public FunctionWithCoefficientSetBaseComplexTypeDescriptor() {
        super();
        // Registers a fresh base descriptor as the parent, so the inherited function fields are
        // described there and not added again as fields of this descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FunctionWithCoefficientSetBaseComplexType";
        // Sequence means the child elements are expected in the order the descriptors define them.
        setCompositorAsSequence();
        java.lang.Object handler = null;
        java.lang.Object fieldHandler = null;
        java.lang.Object xmlHandler = null;
        // -- initialize element descriptors

        //-- _limitVariable
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_limitVariable", "limitVariable", NodeType.Element);
        // The extra constructor reference lets Castor create an InputVariableComplexType when a
        // limitVariable element appears, before it fills that object and passes it to the setter.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(FunctionWithCoefficientSetBaseComplexType::getLimitVariable,
                FunctionWithCoefficientSetBaseComplexType::setLimitVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the field holds at most one limitVariable element, not a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _limitVariable
        desc.setValidator(new FieldValidator());
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so the parent descriptor's identity is returned.
        return  (identity == null) ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null and the descriptor fixes no
        // namespace prefix.
        return nsPrefix;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType.class;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning the descriptor itself makes it the type validator, so validation runs the
        // FieldValidator attached to limitVariable along with those inherited from the parent.
        return this;
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

}
