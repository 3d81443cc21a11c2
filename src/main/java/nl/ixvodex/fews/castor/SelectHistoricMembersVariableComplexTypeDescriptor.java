package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 *
 * Class SelectHistoricMembersVariableComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("serial")
public class SelectHistoricMembersVariableComplexTypeDescriptor extends XMLClassDescriptorImpl  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName = "SelectHistoricMembersVariableComplexType";


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectHistoricMembersVariableComplexTypeDescriptor() {
        super();
        // Sequence compositor: indexVariable comes first, then the choice content.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  temp     = null;
        FieldValidator       fieldValidator = null;

        //-- _indexVariable
        temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_indexVariable", "indexVariable", NodeType.Element);
        // When unmarshalling, InputVariableComplexType::new supplies the object that
        // indexVariable's content is read into.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(SelectHistoricMembersVariableComplexType::getIndexVariable,
                SelectHistoricMembersVariableComplexType::setIndexVariable, InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _indexVariable
        fieldValidator = new FieldValidator();
        // indexVariable must occur once. No type validator is attached, so only its presence is
        // checked.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _selectHistoricMembersVariableComplexTypeChoice
        temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice.class, "_selectHistoricMembersVariableComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The XML name given for this field is a marker that must never appear in a document. The
        // field is a container, so it is never written under that name.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(SelectHistoricMembersVariableComplexType::getSelectHistoricMembersVariableComplexTypeChoice,
                SelectHistoricMembersVariableComplexType::setSelectHistoricMembersVariableComplexTypeChoice,
                SelectHistoricMembersVariableComplexTypeChoice::new));
        // Container: there is no wrapper element. numberOfMembers or numberOfMembersVariable
        // follow indexVariable directly.
        temp.setContainer(true);
        // The choice's own descriptor supplies the fields the container holds.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoiceDescriptor());
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _selectHistoricMembersVariableComplexTypeChoice
        fieldValidator = new FieldValidator();
        // The choice must be present, so one of its two branches has to be given.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java Class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this is always null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
