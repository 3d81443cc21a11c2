/*
 * Castor descriptor that maps ChartDatumAxisComplexType to XML in the fews namespace as a sequence
 * holding one optional caption element. The constructor registers that single field with a
 * getter/setter handler and a string validator. The remaining methods report the Java class,
 * namespace, XML name and validator, and declare no parent type.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ChartDatumAxisComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ChartDatumAxisComplexType";
    private XMLFieldDescriptor identity;

    public ChartDatumAxisComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        // caption is mapped as an element, not an attribute, and holds a single String, so it is
        // not multivalued.
        desc = new XMLFieldDescriptorImpl(String.class, "_caption", "caption", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ChartDatumAxisComplexType::getCaption,
                ChartDatumAxisComplexType::setCaption));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 makes an empty caption element fail validation, while a null
            // caption passes because no minimum occurrence is set; preserve keeps whitespace as
            // written.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returns null because this type has no parent descriptor, so only the caption field
        // defined here is mapped.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ChartDatumAxisComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own TypeValidator and applies the caption validator registered in
        // the constructor when a bean is validated.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
