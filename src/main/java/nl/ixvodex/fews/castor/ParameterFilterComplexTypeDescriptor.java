/*
 * Maps ParameterFilterComplexType to XML as a choice between two forms: a list of
 * moduleParameterId elements or a predefined module parameter group. The constructor registers one
 * field descriptor per form with its handler and validator, and the second form delegates its
 * content to PredefinedModuleParameterGroupDescriptor. The overridden getters tell Castor the Java
 * class, element name and namespace, and return the descriptor as its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ParameterFilterComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ParameterFilterComplexType";
    private XMLFieldDescriptor identity;


    public ParameterFilterComplexTypeDescriptor() {
        // With a choice compositor only one of the two fields below should be filled in a valid
        // document, so setRequired on both applies within whichever branch is chosen.
        setCompositorAsChoice();
        XMLFieldDescriptor fieldDescriptor = null;
        XMLFieldDescriptor[] identity = {null};

        // Each moduleParameterId element is passed to addModuleParameterId, so two elements give a
        // list of two; minOccurs 1 requires at least one in this branch, and no length limit is
        // set, only whitespace preservation.
        XMLFieldDescriptorImpl xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( String.class, "_moduleParameterIdList", "moduleParameterId", NodeType.Element);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler( new XmlListFieldHandler<ParameterFilterComplexType, java.lang.String>(ParameterFilterComplexType::getModuleParameterId, ParameterFilterComplexType::addModuleParameterId));
        xMLFieldDescriptorImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xMLFieldDescriptorImpl.setRequired(true);
        xMLFieldDescriptorImpl.setMultivalued(true);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // A container field: the predefined group's own elements appear directly here and are read
        // by its descriptor, with a new PredefinedModuleParameterGroup created by the handler when
        // unmarshalling needs one.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( PredefinedModuleParameterGroup.class, "_predefinedModuleParameterGroup", "-error-if-this-is-used-", NodeType.Element);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetterNewInstance(ParameterFilterComplexType::getPredefinedModuleParameterGroup, ParameterFilterComplexType::setPredefinedModuleParameterGroup, PredefinedModuleParameterGroup::new));
        xMLFieldDescriptorImpl.setContainer(true);
        xMLFieldDescriptorImpl.setClassDescriptor( new PredefinedModuleParameterGroupDescriptor());
        xMLFieldDescriptorImpl.setRequired(true);
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode(){
        return null;
    }

    @Override
    public ClassDescriptor getExtends(){
        // No parent descriptor, so the two fields above are the whole mapping.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity(){
        return identity;
    }

    @Override
    public Class getJavaClass(){
        return ParameterFilterComplexType.class;
    }

    @Override
    public String getNameSpacePrefix(){
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI(){
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(){
        // Returns itself so Castor applies this descriptor's field validators when an instance is
        // validated.
        return this;
    }

    @Override
    public String getXMLName(){
        return xmlName;
    }
}
