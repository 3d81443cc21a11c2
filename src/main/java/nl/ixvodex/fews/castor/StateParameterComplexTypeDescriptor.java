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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StateParameterComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class StateParameterComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * Child elements are matched by this namespace. The id and name attributes carry no namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "StateParameterComplexType";

    /**
     * This is never assigned, so the type has no identity field.
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public StateParameterComplexTypeDescriptor() {
        super();
        // desc and fieldValidator are reused for each field. Each block must finish before the
        // next assignment.
        XMLFieldDescriptorImpl desc=null;
        FieldValidator fieldValidator=null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors
        
        //-- _id
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        // The id attribute gets no namespace URI, unlike the child elements below.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateParameterComplexType::getId, StateParameterComplexType::setId));
        // id is required and must be 1 to 64 characters long with whitespace preserved. An empty
        // id="" fails.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        
        //-- _name
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        // name is optional: it has no setRequired and no minOccurs.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateParameterComplexType::getName,
                StateParameterComplexType::setName));
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // If present, name must have at least one character, so name="" fails. There is no
            // upper length bound.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        
        //-- initialize element descriptors
        
        //-- _range
        desc = new XMLFieldDescriptorImpl(StateRangeComplexType.class, "_range", "range", NodeType.Element);
        // The elements form a sequence in the order they are added: range, inputSeries,
        // outputSeries, then the choice group. Reordering these blocks changes the accepted
        // element order.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateParameterComplexType::getRange,
                StateParameterComplexType::setRange, StateRangeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _range
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        
        //-- _inputSeries
        desc = new XMLFieldDescriptorImpl(StateSeriesComplexType.class, "_inputSeries", "inputSeries", NodeType.Element);
        // inputSeries and outputSeries share one type but are separate fields. Each gets its own
        // StateSeriesComplexType instance when read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateParameterComplexType::getInputSeries,
                StateParameterComplexType::setInputSeries, StateSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _inputSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        
        //-- _outputSeries
        desc = new XMLFieldDescriptorImpl(StateSeriesComplexType.class, "_outputSeries", "outputSeries", NodeType.Element);
        // outputSeries is required like inputSeries, so a document missing either one fails
        // validation.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateParameterComplexType::getOutputSeries,
                StateParameterComplexType::setOutputSeries, StateSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _outputSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        
        //-- _stateParameterComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(StateParameterComplexTypeChoice.class, "_stateParameterComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The choice group is a field of its own. Its XML name is never used because the group has
        // no element of its own.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateParameterComplexType::getStateParameterComplexTypeChoice,
                StateParameterComplexType::setStateParameterComplexTypeChoice, StateParameterComplexTypeChoice::new));
        // As a container, the choice object writes its members directly inside this element. Those
        // members are described by the descriptor set on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new StateParameterComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _stateParameterComplexTypeChoice
        fieldValidator = new FieldValidator();
        // This validator has no minOccurs and the field is not marked required, so the choice
        // group may be absent.
        desc.setValidator(fieldValidator);
    } //-- StateParameterComplexTypeDescriptor()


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
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        return null;
    } //-- ClassDescriptor getExtends() 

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
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass(
    ) {
        return StateParameterComplexType.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor itself validates instances against the rules registered above.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName(
    ) {
        return xmlName;
    } //-- String getXMLName() 

}
