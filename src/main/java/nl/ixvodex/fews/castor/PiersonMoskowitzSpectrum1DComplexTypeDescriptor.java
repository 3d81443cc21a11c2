/*
 * Tells Castor how to map PiersonMoskowitzSpectrum1DComplexType to and from the
 * "PiersonMoskowitzSpectrum1DComplexType" XML type. It extends FunctionBaseComplexTypeDescriptor
 * and registers a FunctionBaseComplexTypeDescriptor as its parent. It then adds four required
 * elements and an optional className, in sequence order. Unlike the standalone descriptors,
 * getExtends and getIdentity defer to the inherited implementation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

public class PiersonMoskowitzSpectrum1DComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    
    /**
     * These private fields hide any same-named fields of the parent descriptor; the getters below
     * return these copies. nsPrefix is never assigned, so the prefix stays null.
     */
    private java.lang.String nsPrefix;
    
    private java.lang.String nsURI;
    
    private java.lang.String xmlName;
    
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
    public PiersonMoskowitzSpectrum1DComplexTypeDescriptor() {
        super();
        // Registers a separate base descriptor instance as the parent, which is what getExtends
        // reports through the inherited implementation.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PiersonMoskowitzSpectrum1DComplexType";
        // Sequence order applies to the elements added below: frequencyAxis,
        // significantWaveHeight, peakWavePeriod, output, then className.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target;
        
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FrequencyAxisComplexType.class, "_frequencyAxis", "frequencyAxis", NodeType.Element);
        target.setHandler(new XmlFieldGetterSetterNewInstance(PiersonMoskowitzSpectrum1DComplexType::getFrequencyAxis, PiersonMoskowitzSpectrum1DComplexType::setFrequencyAxis, FrequencyAxisComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        // Each of the four nested elements is required with minOccurs 1, so leaving out any one of
        // them fails validation.
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);
        org.exolab.castor.xml.FieldValidator fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_significantWaveHeight", "significantWaveHeight", NodeType.Element);
        target.setHandler(new XmlFieldGetterSetterNewInstance(PiersonMoskowitzSpectrum1DComplexType::getSignificantWaveHeight, PiersonMoskowitzSpectrum1DComplexType::setSignificantWaveHeight, InputVariableComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_peakWavePeriod", "peakWavePeriod", NodeType.Element);
        target.setHandler(new XmlFieldGetterSetterNewInstance(PiersonMoskowitzSpectrum1DComplexType::getPeakWavePeriod, PiersonMoskowitzSpectrum1DComplexType::setPeakWavePeriod, InputVariableComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_output", "output", NodeType.Element);
        target.setHandler(new XmlFieldGetterSetterNewInstance(PiersonMoskowitzSpectrum1DComplexType::getOutput, PiersonMoskowitzSpectrum1DComplexType::setOutput, OutputVariableComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        // Strings are marked immutable, so Castor sets the whole value through setClassName.
        target.setImmutable(true);
        target.setHandler(new XmlFieldGetterSetter(PiersonMoskowitzSpectrum1DComplexType::getClassName, PiersonMoskowitzSpectrum1DComplexType::setClassName));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Needs at least one character but has no upper bound; without the element, the bean
            // keeps its default class name.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);
    }
    
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }
    
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Defers to the inherited implementation instead of returning null as the standalone
        // descriptors do.
        return super.getExtends();
    }
    
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The local identity is never assigned here, so this always falls back to the parent
        // descriptor's identity.
        return identity == null ? super.getIdentity() : identity;
    }
    
    public java.lang.Class getJavaClass() {
        return PiersonMoskowitzSpectrum1DComplexType.class;
    }
    
    public java.lang.String getNameSpacePrefix() {
        return this.nsPrefix;
    }
    
    public java.lang.String getNameSpaceURI() {
        return this.nsURI;
    }
    
    public TypeValidator getValidator() {
        return this;
    }
    
    public java.lang.String getXMLName() {
        return this.xmlName;
    }
}
