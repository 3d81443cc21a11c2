/*
 * Tells the Castor XML framework how to bind the ModelParameterGroupComplexTypeChoice class to the
 * PI namespace. The constructor sets the descriptor's compositor to choice and registers two
 * multivalued element fields, "parameter" and "ensemble". Each field reads its items with the
 * choice class's getter, appends each unmarshalled item with its adder, and creates new items
 * through a constructor reference. Each field is marked required and gets a validator with a
 * minimum of one occurrence.
 */
package nl.ixvodex.fews.castor.pi;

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

/**
 * Class ModelParameterGroupComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({"JavaDoc"})
public class ModelParameterGroupComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ModelParameterGroupComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        // Sets the compositor to choice, which applies to the parameter and ensemble fields added
        // below.
        setCompositorAsChoice();

        Class _class = ModelParameterComplexType.class;
        String _xmlName = "parameter";
        NodeType _nodeType = NodeType.Element;

        // The handler lists items with getParameter, adds each read item with addParameter, and
        // makes empty items with ModelParameterComplexType::new.
        XmlListFieldHandler _handler = new XmlListFieldHandler<ModelParameterGroupComplexTypeChoice, nl.ixvodex.fews.castor.pi.ModelParameterComplexType>(ModelParameterGroupComplexTypeChoice::getParameter, ModelParameterGroupComplexTypeChoice::addParameter, ModelParameterComplexType::new);
        XMLFieldDescriptorImpl _xmlFieldDescriptor = new XMLFieldDescriptorImpl(_class, "_parameterList", _xmlName, _nodeType);
        _xmlFieldDescriptor.setHandler(_handler);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        // Requires at least one parameter element; the validator is attached after the descriptor
        // has been registered.
        FieldValidator _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);

        // The same locals are reused, but a new handler, descriptor and validator are built, so
        // the parameter field set up above is left unchanged.
        _class = EnsembleComplexType.class;
        _xmlName = "ensemble";
        _nodeType = NodeType.Element;

        _handler = new XmlListFieldHandler<ModelParameterGroupComplexTypeChoice, nl.ixvodex.fews.castor.pi.EnsembleComplexType>(ModelParameterGroupComplexTypeChoice::getEnsemble, ModelParameterGroupComplexTypeChoice::addEnsemble, EnsembleComplexType::new);
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(_class, "_ensembleList", _xmlName, _nodeType);
        _xmlFieldDescriptor.setHandler(_handler);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // No code in this class assigns identity, so this returns null.
        return identity;
    }

    public Class getJavaClass() {
        return ModelParameterGroupComplexTypeChoice.class;
    }

    @SuppressWarnings ("rawtypes")
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so no namespace prefix is reported.
        return nsPrefix;
    }

    @SuppressWarnings ("rawtypes")
    public String getNameSpaceURI() {
        return nsURI;
    }

    @SuppressWarnings ("rawtypes")
    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @SuppressWarnings ("rawtypes")
    public String getXMLName() {
        // xmlName is never assigned in this class, so this returns null.
        return xmlName;
    }

}
