/*
 * Castor descriptor for CompletedComplexType, bound to the element name CompletedComplexType in
 * the fews namespace with a sequence compositor. Its one field holds a ModuleInstanceIdsChoice,
 * described by its own nested descriptor, and is marked as a container, so the choice's elements
 * appear directly inside this element. The field is required with a minimum occurrence of one,
 * which makes validation reject an instance whose choice is null.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class CompletedComplexTypeDescriptor.
 */
public class CompletedComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;


    public CompletedComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CompletedComplexType";
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // The XML name given here is not written out, because setContainer(true) below makes
        // Castor marshal the choice's own fields in place instead of wrapping them in an element
        // of this name.
        desc = new XMLFieldDescriptorImpl(ModuleInstanceIdsChoice.class, "_moduleInstanceIdsChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(CompletedComplexType::getModuleInstanceIdsChoice, CompletedComplexType::setModuleInstanceIdsChoice, ModuleInstanceIdsChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // The nested descriptor supplies the choice's fields, which Castor needs in order to
        // handle the container's content.
        desc.setClassDescriptor(new ModuleInstanceIdsChoiceDescriptor());
        // setRequired together with the minimum occurrence of 1 below makes validation fail when
        // getModuleInstanceIdsChoice() returns null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.CompletedComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor's own checks, including the required-field rule, the
     * validator for CompletedComplexType.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
