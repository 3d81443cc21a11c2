package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;

/**
 *
 * Class SelectHistoricMembersVariableComplexTypeChoiceDescriptor.
 * 
 */
@SuppressWarnings("serial")
public class SelectHistoricMembersVariableComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl  {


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
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectHistoricMembersVariableComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: the content holds one of numberOfMembers or numberOfMembersVariable,
        // not a sequence of both.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl  temp     = null;
        FieldValidator       fieldValidator = null;

        //-- _numberOfMembers
        temp = new XMLFieldDescriptorImpl(int.class, "_numberOfMembers", "numberOfMembers", NodeType.Element);
        // The has-method lets the handler tell an unset int from 0, because the getter returns 0
        // in both cases.
        temp.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SelectHistoricMembersVariableComplexTypeChoice::getNumberOfMembers,
                SelectHistoricMembersVariableComplexTypeChoice::hasNumberOfMembers,
                SelectHistoricMembersVariableComplexTypeChoice::setNumberOfMembers));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _numberOfMembers
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            // Counts below 1 are rejected: 3 passes, while 0 and -1 fail.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _numberOfMembersVariable
        temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_numberOfMembersVariable", "numberOfMembersVariable", NodeType.Element);
        // When unmarshalling, InputVariableComplexType::new supplies the object that the element's
        // content is read into.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(SelectHistoricMembersVariableComplexTypeChoice::getNumberOfMembersVariable,
                SelectHistoricMembersVariableComplexTypeChoice::setNumberOfMembersVariable,
                InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _numberOfMembersVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // No type validator is attached, so only the occurrence count is checked here.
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
        // There is no base type descriptor.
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
        return nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // xmlName is never assigned, so this returns null. The choice has no element name of its
        // own, and its fields appear inside the enclosing element.
        return xmlName;
    }

}
