/*
 * Maps ExecuteActivityComplexTypeChoice2 to XML as a choice between a string element
 * overrulingDiagnosticFile and a boolean element ignoreDiagnostics. Neither field is marked
 * required, and neither validator sets minOccurs. The string field is checked for length and for
 * surrounding whitespace. The boolean field uses a handler that also tracks, through the class's
 * has and delete methods, whether a value was set.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class ExecuteActivityComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Never assigned, so getXMLName returns null for this choice class.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ExecuteActivityComplexTypeChoice2Descriptor() {
        super();
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        //-- initialize element descriptors

        //-- _overrulingDiagnosticFile
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_overrulingDiagnosticFile",
                "overrulingDiagnosticFile",
                org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because the value is a java.lang.String, which cannot be changed after
        // it is created.
        fieldDescriptor.setImmutable(true);
        // A plain getter and setter handler with no factory, since a String field needs no
        // new-instance callback.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                        ExecuteActivityComplexTypeChoice2::getOverrulingDiagnosticFile,
                        ExecuteActivityComplexTypeChoice2::setOverrulingDiagnosticFile));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _overrulingDiagnosticFile
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Values longer than 255 characters fail validation.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Accepts either one non-whitespace character or text that starts and ends with
            // non-whitespace. For example, 'a' and 'a b' pass, while ' a', 'a ' and the empty
            // string fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);

        //-- _ignoreDiagnostics
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.Boolean.TYPE, "_ignoreDiagnostics",
                "ignoreDiagnostics", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler also gets hasIgnoreDiagnostics and
        // deleteIgnoreDiagnostics. setIgnoreDiagnostics sets the has flag, while
        // deleteIgnoreDiagnostics only clears the flag and leaves the stored value as it was.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                        ExecuteActivityComplexTypeChoice2::getIgnoreDiagnostics,
                        ExecuteActivityComplexTypeChoice2::hasIgnoreDiagnostics,
                        ExecuteActivityComplexTypeChoice2::setIgnoreDiagnostics,
                        ExecuteActivityComplexTypeChoice2::deleteIgnoreDiagnostics));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _ignoreDiagnostics
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            // Only a boolean type check; no minOccurs is set for this element.
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return ExecuteActivityComplexTypeChoice2.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
