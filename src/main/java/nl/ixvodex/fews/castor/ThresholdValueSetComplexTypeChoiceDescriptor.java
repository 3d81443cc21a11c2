/*
 * Tells Castor how to map ThresholdValueSetComplexTypeChoice to and from XML. The constructor
 * marks the content as a choice and registers three single-valued element descriptors in the fews
 * namespace: stageDischargeConversion, dischargeStageConversion and ratingCurve. Each descriptor
 * gets a handler that reads and writes the matching property and creates a fresh instance during
 * unmarshalling. The remaining methods report class-level metadata, several of them null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ThresholdValueSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * nsPrefix, xmlName and identity are never assigned in this class, so their getters return
     * null.
     */
    private String nsPrefix;

    /**
     * Namespace reported by getNameSpaceURI; each field descriptor below sets the same URI on its
     * own.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ThresholdValueSetComplexTypeChoiceDescriptor() {
        super();
        // The choice compositor makes Castor treat the three element fields registered below as
        // alternatives rather than a sequence.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Arguments are the Java type, the Java field name, the XML element name and the node
        // kind.
        desc = new XMLFieldDescriptorImpl(StageDischargeConversionComplexType.class,
                "_stageDischargeConversion", "stageDischargeConversion", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            // Reads through the getter; the cast assumes Castor passes a
            // ThresholdValueSetComplexTypeChoice.
            public Object getValue(Object object) throws IllegalStateException {
                ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                return target.getStageDischargeConversion();
            }

            // Any failure, including a ClassCastException for a value of the wrong type, is
            // rethrown as IllegalStateException carrying only the original exception's text.
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                    target.setStageDischargeConversion((StageDischargeConversionComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Gives Castor an empty object to fill while unmarshalling, before setValue stores it
            // on the parent.
            public Object newInstance(Object parent) {
                return new StageDischargeConversionComplexType();
            }
        });
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the element maps to one property, not a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // A FieldValidator with no occurrence limits set, attached to the descriptor just created.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            desc.setValidator(fieldValidator);
        }
        // Same pattern as the previous descriptor, bound to the dischargeStageConversion element
        // and property.
        desc = new XMLFieldDescriptorImpl(DischargeStageConversionComplexType.class,
                "_dischargeStageConversion", "dischargeStageConversion", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                return target.getDischargeStageConversion();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                    target.setDischargeStageConversion((DischargeStageConversionComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new DischargeStageConversionComplexType();
            }
        });
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            desc.setValidator(fieldValidator);
        }
        // Same pattern again; the Java field and element are named ratingCurve while the value
        // type is RatingCurveMappingComplexType.
        desc = new XMLFieldDescriptorImpl(RatingCurveMappingComplexType.class, "_ratingCurve",
                "ratingCurve", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                return target.getRatingCurve();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ThresholdValueSetComplexTypeChoice target = (ThresholdValueSetComplexTypeChoice) object;
                    target.setRatingCurve((RatingCurveMappingComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new RatingCurveMappingComplexType();
            }
        });
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            desc.setValidator(fieldValidator);
        }
    }

    /**
     * No access mode is specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null means the described class has no parent descriptor to inherit fields from.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Ties this descriptor to the class whose instances its handlers cast and fill.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, so validation uses the inherited descriptor
     * rules, including the choice compositor set in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
