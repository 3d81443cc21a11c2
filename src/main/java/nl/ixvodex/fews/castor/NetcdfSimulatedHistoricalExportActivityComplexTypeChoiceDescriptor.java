package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class NetcdfSimulatedHistoricalExportActivityComplexTypeChoiceDescriptor.
 *
 */
@SuppressWarnings("all")
public class NetcdfSimulatedHistoricalExportActivityComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace for this choice group's elements. nsPrefix is never assigned, so
     * getNameSpacePrefix returns null.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * xmlName stays null because the choice is a group, not an element.
     */
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Registers a choice between a fileName element and a fileNamePrefix element.
     */
    public NetcdfSimulatedHistoricalExportActivityComplexTypeChoiceDescriptor() {
        //-- set grouping compositor
        setCompositorAsChoice();
        Object _fda_Stylesheet = null;
        Object _fldStylesheet = null;
        Object _classDescriptor = null;
        FieldValidator _fieldValidator = null;

        //-- _fileName
        XMLFieldDescriptorImpl _desc_fileName = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", NodeType.Element);
        // Immutable: a String value is replaced whole through the setter rather than changed in
        // place.
        _desc_fileName.setImmutable(true);
        _desc_fileName.setHandler(new XmlFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexTypeChoice::getFileName, NetcdfSimulatedHistoricalExportActivityComplexTypeChoice::setFileName));
        _desc_fileName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc_fileName.setRequired(true);
        _desc_fileName.setMultivalued(false);

        addFieldDescriptor(_desc_fileName);
            //-- validation code for: _desc_fileName
            _fieldValidator = new FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                StringValidator _sv = new StringValidator();
                // Minimum length 1 rejects an empty fileName element, such as <fileName/>.
                _sv.setMinLength(1);
                // Preserve keeps leading and trailing blanks as part of the value, and they count
                // toward the length. A single space has length 1 and passes.
                _sv.setWhiteSpace("preserve");
                _fieldValidator.setValidator(_sv);
            }
            _desc_fileName.setValidator(_fieldValidator);
        //-- _fileNamePrefix
        XMLFieldDescriptorImpl _desc_fileNamePrefix = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePrefix", "fileNamePrefix", NodeType.Element);
        _desc_fileNamePrefix.setImmutable(true);
        _desc_fileNamePrefix.setHandler(new XmlFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexTypeChoice::getFileNamePrefix, NetcdfSimulatedHistoricalExportActivityComplexTypeChoice::setFileNamePrefix));
        _desc_fileNamePrefix.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc_fileNamePrefix.setRequired(true);
        _desc_fileNamePrefix.setMultivalued(false);

        addFieldDescriptor(_desc_fileNamePrefix);
            //-- validation code for: _desc_fileNamePrefix
            _fieldValidator = new FieldValidator();
            // minOccurs 1 applies when fileNamePrefix is the chosen branch.
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                StringValidator _sv = new StringValidator();
                // Same rule as fileName: at least one character, with blanks counted.
                _sv.setMinLength(1);
                _sv.setWhiteSpace("preserve");
                _fieldValidator.setValidator(_sv);
            }
            _desc_fileNamePrefix.setValidator(_fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends set to this class (descriptor) or null
     * if this class/descriptor does not have one.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Describes the choice class whose getters and setters the two handlers above call.
        return nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
