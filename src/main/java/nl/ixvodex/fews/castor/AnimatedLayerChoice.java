/*
 * Holds the alternatives that may stand at one animated-layer position: a data layer, a track
 * layer, a WMS layer or a quad-tree layer sequence. Each is a plain field with a getter and a
 * setter. AnimatedLayerChoiceDescriptor maps these fields to XML as a choice, and the marshal,
 * unmarshal and validate methods hand the object to Castor.
 */
package nl.ixvodex.fews.castor;

public class AnimatedLayerChoice implements java.io.Serializable {
	private QuadTreeLayerSequence _quadTreeLayerSequence;
	private GridPlotDataLayerComplexType _dataLayer;
	private TrackLayerComplexType _trackLayer;
	private AnimatedWmsLayerComplexType _wmsLayer;

	public AnimatedLayerChoice() {
		super();
	}

	public GridPlotDataLayerComplexType getDataLayer() {
		return this._dataLayer;
	}

	public QuadTreeLayerSequence getQuadTreeLayerSequence() {
		return this._quadTreeLayerSequence;
	}

	public TrackLayerComplexType getTrackLayer() {
		return this._trackLayer;
	}

	public AnimatedWmsLayerComplexType getWmsLayer() {
		return this._wmsLayer;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Setters do not clear the other alternatives, so setting one leaves any earlier choice in
	 * place until the caller sets it to null.
	 */
	public void setDataLayer(GridPlotDataLayerComplexType dataLayer) {
		this._dataLayer = dataLayer;
	}

	public void setQuadTreeLayerSequence(QuadTreeLayerSequence quadTreeLayer) {
		this._quadTreeLayerSequence = quadTreeLayer;
	}

	public void setTrackLayer(TrackLayerComplexType trackLayer) {
		this._trackLayer = trackLayer;
	}

	public void setWmsLayer(AnimatedWmsLayerComplexType wmsLayer) {
		this._wmsLayer = wmsLayer;
	}

	public static nl.ixvodex.fews.castor.AnimatedLayerChoice unmarshalAnimatedLayerChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.AnimatedLayerChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AnimatedLayerChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validation goes through the descriptor's choice compositor, which governs how many of
		// the four fields may be set.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
