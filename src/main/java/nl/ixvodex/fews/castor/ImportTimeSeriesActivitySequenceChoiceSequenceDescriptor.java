/*
 * Castor class descriptor for ImportTimeSeriesActivitySequenceChoiceSequence: an optional
 * primitive boolean element, exportPlaceholderFile, followed by a string element, importFile, both
 * in the fews namespace. Like ImportStateActivityComplexTypeDescriptor, it returns namespace,
 * prefix, XML name and identity from its own fields. getValidator hands back the descriptor
 * itself, so the field validators registered in the constructor are applied.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportTimeSeriesActivitySequenceChoiceSequenceDescriptor.
 * 
 * Describes the sequence elements of ImportTimeSeriesActivitySequenceChoiceSequence for castor, one field per element.
 */
public class ImportTimeSeriesActivitySequenceChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and instances have no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportTimeSeriesActivitySequenceChoiceSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor, exportPlaceholderFile must come before importFile, the order
        // in which the descriptors are added below.
        setCompositorAsSequence();
        //-- _exportPlaceholderFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_exportPlaceholderFile", "exportPlaceholderFile", org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE makes this a primitive boolean, which cannot hold null. The handler
        // therefore also gets hasExportPlaceholderFile and deleteExportPlaceholderFile, so an
        // unset value can be told apart from an explicit false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ImportTimeSeriesActivitySequenceChoiceSequence::getExportPlaceholderFile, ImportTimeSeriesActivitySequenceChoiceSequence::hasExportPlaceholderFile, ImportTimeSeriesActivitySequenceChoiceSequence::setExportPlaceholderFile, ImportTimeSeriesActivitySequenceChoiceSequence::deleteExportPlaceholderFile));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is set after addFieldDescriptor and still applies, because temp is the
        // object already registered. The new FieldValidator adds no type constraint.
        temp.setValidator(fieldValidator);
        //-- _importFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFile", "importFile", org.exolab.castor.xml.NodeType.Element);
        // Immutable means a change to importFile creates a new String value instead of changing
        // the old one in place.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportTimeSeriesActivitySequenceChoiceSequence::getImportFile, ImportTimeSeriesActivitySequenceChoiceSequence::setImportFile));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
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
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence.class;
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
        return xmlName;
    }

}
