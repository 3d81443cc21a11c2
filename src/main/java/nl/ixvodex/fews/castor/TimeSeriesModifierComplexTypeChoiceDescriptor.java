/*
 * Describes TimeSeriesModifierComplexTypeChoice to Castor as a choice over two boolean elements,
 * editInPlots and graphicalEditing. Each element is bound to the type's getter and setter through
 * method references. getExtends returns null, so no parent descriptor is reported, and the
 * descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesModifierComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of TimeSeriesModifierComplexTypeChoice for castor, one field per element.
 */
public class TimeSeriesModifierComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesModifierComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the descriptor as a choice, so the fields added below are alternatives and not a
        // sequence.
        setCompositorAsChoice();
        //-- _editInPlots
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_editInPlots", "editInPlots", org.exolab.castor.xml.NodeType.Element);
        // The choice type has no has or delete methods for these booleans, so the handler gets
        // only a getter and a setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesModifierComplexTypeChoice::getEditInPlots, TimeSeriesModifierComplexTypeChoice::setEditInPlots));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // The validator is attached after addFieldDescriptor, with no limits set. temp still
        // refers to editInPlots at this point, so the validator lands on that field.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _graphicalEditing
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_graphicalEditing", "graphicalEditing", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesModifierComplexTypeChoice::getGraphicalEditing, TimeSeriesModifierComplexTypeChoice::setGraphicalEditing));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // Must stay before any later reassignment of temp, since that is what ties this validator
        // to graphicalEditing.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesModifierComplexTypeChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        // xmlName is never assigned in this class, so this returns null.
        return xmlName;
    }

}
