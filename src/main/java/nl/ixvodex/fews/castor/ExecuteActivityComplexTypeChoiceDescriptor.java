/*
 * Maps ExecuteActivityComplexTypeChoice to XML as a choice between a string element
 * maxNumberOfSimultaneousRuns and a boolean element waitForOtherRun. The layout follows
 * ExecuteActivityComplexTypeChoice2Descriptor, and neither field is marked required. The string
 * field uses a plain getter and setter handler. The boolean field uses a handler that also tracks,
 * through the class's has and delete methods, whether a value was set.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class ExecuteActivityComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Never assigned, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ExecuteActivityComplexTypeChoiceDescriptor() {
        super();
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        //-- initialize element descriptors

        //-- _maxNumberOfSimultaneousRuns
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_maxNumberOfSimultaneousRuns",
                "maxNumberOfSimultaneousRuns",
                org.exolab.castor.xml.NodeType.Element);
        // Immutable because java.lang.String values cannot change once created.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                        ExecuteActivityComplexTypeChoice::getMaxNumberOfSimultaneousRuns,
                        ExecuteActivityComplexTypeChoice::setMaxNumberOfSimultaneousRuns));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _maxNumberOfSimultaneousRuns
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only whitespace handling is configured; unlike overrulingDiagnosticFile, no maximum
            // length or pattern is set.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);

        //-- _waitForOtherRun
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.Boolean.TYPE, "_waitForOtherRun", "waitForOtherRun",
                org.exolab.castor.xml.NodeType.Element);
        // getWaitForOtherRun alone cannot show whether the element was present, since the boolean
        // field defaults to false. hasWaitForOtherRun supplies that information:
        // setWaitForOtherRun sets it to true and deleteWaitForOtherRun clears it.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                        ExecuteActivityComplexTypeChoice::getWaitForOtherRun,
                        ExecuteActivityComplexTypeChoice::hasWaitForOtherRun,
                        ExecuteActivityComplexTypeChoice::setWaitForOtherRun,
                        ExecuteActivityComplexTypeChoice::deleteWaitForOtherRun));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _waitForOtherRun
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            // Only a boolean type check; no minOccurs or required flag is set for this element.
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
        // Binds to ExecuteActivityComplexTypeChoice, whose methods the handlers above reference.
        return ExecuteActivityComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this lets the descriptor validate instances with the field validators built in
        // the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
