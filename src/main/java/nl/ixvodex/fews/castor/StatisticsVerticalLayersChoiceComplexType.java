/*
 * Holds three alternative ways to average over vertical layers: a scalar variant and two grid
 * variants, one for z-layers and one for sigma-layers. Each alternative has its own plain getter
 * and setter, and setting one leaves the others as they are, so this class itself does not stop
 * more than one from being set. StatisticsVerticalLayersChoiceComplexTypeDescriptor declares them
 * a choice, and validate checks an instance against that.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class StatisticsVerticalLayersChoiceComplexType implements Serializable {
    private StatisticsVerticalAverageScalarComplexType _averageScalarVerticalLayers;
    private StatisticsVerticalAverageGridZLayerComplexType _averageGridZLayers;
    private StatisticsVerticalAverageGridSigmaLayerComplexType _averageGridSigmaLayers;

    /**
     * All three alternatives start null; Castor sets the one it reads.
     */
    public StatisticsVerticalLayersChoiceComplexType() {
    }

    public StatisticsVerticalAverageGridSigmaLayerComplexType getAverageGridSigmaLayers() {
        return this._averageGridSigmaLayers;
    }

    public StatisticsVerticalAverageGridZLayerComplexType getAverageGridZLayers() {
        return this._averageGridZLayers;
    }

    public StatisticsVerticalAverageScalarComplexType getAverageScalarVerticalLayers() {
        return this._averageScalarVerticalLayers;
    }

    /**
     * Reports false instead of throwing when the descriptor's rules are broken; other exceptions
     * still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAverageGridSigmaLayers(StatisticsVerticalAverageGridSigmaLayerComplexType averageGridSigmaLayers) {
        this._averageGridSigmaLayers = averageGridSigmaLayers;
    }

    public void setAverageGridZLayers(StatisticsVerticalAverageGridZLayerComplexType averageGridZLayers) {
        this._averageGridZLayers = averageGridZLayers;
    }

    public void setAverageScalarVerticalLayers(StatisticsVerticalAverageScalarComplexType averageScalarVerticalLayers) {
        // A null argument clears this alternative.
        this._averageScalarVerticalLayers = averageScalarVerticalLayers;
    }

    public static StatisticsVerticalLayersChoiceComplexType unmarshalStatisticsVerticalLayersChoiceComplexType(Reader reader) throws MarshalException, ValidationException {
        // Parses the whole reader into a new instance, throwing MarshalException for unreadable
        // XML and ValidationException for content that breaks the choice rules.
        return (StatisticsVerticalLayersChoiceComplexType) Unmarshaller.unmarshal(StatisticsVerticalLayersChoiceComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // The Validator applies the rules of the descriptor Castor finds for this class.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
