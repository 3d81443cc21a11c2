package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ParameterDisplayOptionsComplexType.
 */
public class ParameterDisplayOptionsComplexType implements java.io.Serializable {
	
	
	
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * parameter id
	 */
	private String _id;

	/**
	 * The String and enum fields carry no has-flag; null stands for not set.
	 */
	private String _name;

	/**
	 * Equidistant flag, false by default.
	 */
	private boolean _equidistant;

	/**
	 * keeps track of state for field: _equidistant
	 */
	private boolean _has_equidistant;

	private String _preferredColor;

	private ChartLineStyleEnumStringType _lineStyle;

	/**
	 * A double cannot hold "absent", so _has_lineWidth records whether this 0.0 default was ever
	 * replaced.
	 */
	private double _lineWidth;

	/**
	 * keeps track of state for field: _lineWidth
	 */
	private boolean _has_lineWidth;

	private MarkerStyleEnumStringType _markerStyle;

	private int _markerSize;

	/**
	 * keeps track of state for field: _markerSize
	 */
	private boolean _has_markerSize;

	/**
	 * min and max are independent. Either may be set without the other, and nothing here checks
	 * that min is below max.
	 */
	private double _min;

	/**
	 * keeps track of state for field: _min
	 */
	private boolean _has_min;

	private double _max;

	/**
	 * keeps track of state for field: _max
	 */
	private boolean _has_max;

	/**
	 * This initializer makes getPrecision() return 3 even while hasPrecision() is false. So 3 is
	 * what readers see when no precision is configured.
	 */
	private int _precision = 3;

	/**
	 * keeps track of state for field: _precision
	 */
	private boolean _has_precision;

	private double _scaleUnit;

	/**
	 * keeps track of state for field: _scaleUnit
	 */
	private boolean _has_scaleUnit;

	private boolean _inverted;

	/**
	 * keeps track of state for field: _inverted
	 */
	private boolean _has_inverted;

	/**
	 * Step-like display flag, false by default.
	 */
	private boolean _step = false;

	/**
	 * keeps track of state for field: _step
	 */
	private boolean _has_step;


	// ----------------/
	// - Constructors -
	// ----------------/

	public ParameterDisplayOptionsComplexType() {
		// Numeric fields start at 0 or 0.0, except precision, which starts at 3. Every has-flag
		// starts false.
		super();
	}


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Marks field 'equidistant' as not set; the value itself is kept.
	 */
	public void deleteEquidistant() {
		// getEquidistant() keeps returning the last value set. Check hasEquidistant() to tell set
		// from unset.
		this._has_equidistant = false;
	}


	/**
	 * Marks field 'inverted' as not set; the value itself is kept.
	 */
	public void deleteInverted() {
		this._has_inverted = false;
	}


	/**
	 * Marks field 'lineWidth' as not set; the value itself is kept.
	 */
	public void deleteLineWidth() {
		this._has_lineWidth = false;
	}


	/**
	 * Marks field 'markerSize' as not set; the value itself is kept.
	 */
	public void deleteMarkerSize() {
		this._has_markerSize = false;
	}


	/**
	 * Marks field 'max' as not set; the value itself is kept.
	 */
	public void deleteMax() {
		this._has_max = false;
	}


	/**
	 * Marks field 'min' as not set; the value itself is kept.
	 */
	public void deleteMin() {
		this._has_min = false;
	}


	/**
	 * Marks field 'precision' as not set; the value itself is kept.
	 */
	public void deletePrecision() {
		// Clearing the flag does not restore the initial 3. For example, setPrecision(5) then
		// deletePrecision() leaves getPrecision() at 5 and hasPrecision() false.
		this._has_precision = false;
	}


	/**
	 * Marks field 'scaleUnit' as not set; the value itself is kept.
	 */
	public void deleteScaleUnit() {
		this._has_scaleUnit = false;
	}


	/**
	 * Marks field 'step' as not set; the value itself is kept.
	 */
	public void deleteStep() {
		// For example, setStep(true) then deleteStep() gives getStep() true and hasStep() false.
		this._has_step = false;
	}


	/**
	 * Returns the value of field 'equidistant'. The field
	 * 'equidistant' has the following description: Equidistant
	 * flag, false by default.
	 * 
	 * @return the value of field 'Equidistant'.
	 */
	public boolean getEquidistant() {
		return this._equidistant;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: parameter id
	 * 
	 * @return the value of field 'Id'.
	 */
	public String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'inverted'.
	 * 
	 * @return the value of field 'Inverted'.
	 */
	public boolean getInverted() {
		return this._inverted;
	}

	/**
	 * Returns the value of field 'lineStyle'.
	 * 
	 * @return the value of field 'LineStyle'.
	 */
	public ChartLineStyleEnumStringType getLineStyle() {
		return this._lineStyle;
	}

	/**
	 * Returns the value of field 'lineWidth'.
	 * 
	 * @return the value of field 'LineWidth'.
	 */
	public double getLineWidth() {
		return this._lineWidth;
	}

	/**
	 * Returns the value of field 'markerSize'.
	 * 
	 * @return the value of field 'MarkerSize'.
	 */
	public int getMarkerSize() {
		return this._markerSize;
	}

	/**
	 * Returns the value of field 'markerStyle'.
	 * 
	 * @return the value of field 'MarkerStyle'.
	 */
	public MarkerStyleEnumStringType getMarkerStyle() {
		return this._markerStyle;
	}

	/**
	 * Returns the value of field 'max'.
	 * 
	 * @return the value of field 'Max'.
	 */
	public double getMax() {
		return this._max;
	}

	/**
	 * Returns the value of field 'min'.
	 * 
	 * @return the value of field 'Min'.
	 */
	public double getMin() {
		// Returns 0.0 when unset, which is also a legal minimum; read hasMin() first.
		return this._min;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'precision'.
	 * 
	 * @return the value of field 'Precision'.
	 */
	public int getPrecision() {
		// Returns 3 both when never set and when explicitly set to 3. Only hasPrecision()
		// distinguishes the two.
		return this._precision;
	}

	/**
	 * Returns the value of field 'preferredColor'.
	 * 
	 * @return the value of field 'PreferredColor'.
	 */
	public String getPreferredColor() {
		return this._preferredColor;
	}

	/**
	 * Returns the value of field 'scaleUnit'.
	 * 
	 * @return the value of field 'ScaleUnit'.
	 */
	public double getScaleUnit() {
		// Returns 0.0 when never set, which is also a legal value; hasScaleUnit() tells them
		// apart.
		return this._scaleUnit;
	}

	/**
	 * Returns the value of field 'step'. The field 'step' has the
	 * following description: Step-like display flag, false by
	 * default.
	 * 
	 * @return the value of field 'Step'.
	 */
	public boolean getStep() {
		return this._step;
	}

	/**
	 * Method hasEquidistant.
	 * 
	 * @return true if Equidistant has been set
	 */
	public boolean hasEquidistant() {
		return this._has_equidistant;
	}

	/**
	 * Method hasInverted.
	 * 
	 * @return true if Inverted has been set
	 */
	public boolean hasInverted() {
		return this._has_inverted;
	}

	/**
	 * Method hasLineWidth.
	 * 
	 * @return true if LineWidth has been set
	 */
	public boolean hasLineWidth() {
		return this._has_lineWidth;
	}

	/**
	 * Method hasMarkerSize.
	 * 
	 * @return true if MarkerSize has been set
	 */
	public boolean hasMarkerSize() {
		return this._has_markerSize;
	}

	/**
	 * Method hasMax.
	 * 
	 * @return true if Max has been set
	 */
	public boolean hasMax() {
		return this._has_max;
	}

	/**
	 * Method hasMin.
	 * 
	 * @return true if Min has been set
	 */
	public boolean hasMin() {
		return this._has_min;
	}

	/**
	 * Method hasPrecision.
	 * 
	 * @return true if Precision has been set
	 */
	public boolean hasPrecision() {
		return this._has_precision;
	}

	/**
	 * Method hasScaleUnit.
	 * 
	 * @return true if ScaleUnit has been set
	 */
	public boolean hasScaleUnit() {
		return this._has_scaleUnit;
	}

	/**
	 * Method hasStep.
	 * 
	 * @return true if Step has been set
	 */
	public boolean hasStep() {
		return this._has_step;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException becomes false and its reason is dropped.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Marshalling also validates, as the throws clause states, so an invalid instance fails
		// here.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'equidistant'. The field
	 * 'equidistant' has the following description: Equidistant
	 * flag, false by default.
	 * 
	 * @param equidistant the value of field 'equidistant'.
	 */
	public void setEquidistant(final boolean equidistant) {
		this._equidistant = equidistant;
		// Each primitive setter raises its has-flag along with the value. The flag is what tells
		// an explicit false apart from the default false.
		this._has_equidistant = true;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the
	 * following description: parameter id
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'inverted'.
	 * 
	 * @param inverted the value of field 'inverted'.
	 */
	public void setInverted(final boolean inverted) {
		this._inverted = inverted;
		this._has_inverted = true;
	}

	/**
	 * Sets the value of field 'lineStyle'.
	 * 
	 * @param lineStyle the value of field 'lineStyle'.
	 */
	public void setLineStyle(final ChartLineStyleEnumStringType lineStyle) {
		this._lineStyle = lineStyle;
	}

	/**
	 * Sets the value of field 'lineWidth'.
	 * 
	 * @param lineWidth the value of field 'lineWidth'.
	 */
	public void setLineWidth(final double lineWidth) {
		this._lineWidth = lineWidth;
		this._has_lineWidth = true;
	}

	/**
	 * Sets the value of field 'markerSize'.
	 * 
	 * @param markerSize the value of field 'markerSize'.
	 */
	public void setMarkerSize(final int markerSize) {
		this._markerSize = markerSize;
		this._has_markerSize = true;
	}

	/**
	 * Sets the value of field 'markerStyle'.
	 * 
	 * @param markerStyle the value of field 'markerStyle'.
	 */
	public void setMarkerStyle(final MarkerStyleEnumStringType markerStyle) {
		this._markerStyle = markerStyle;
	}

	/**
	 * Sets the value of field 'max'.
	 * 
	 * @param max the value of field 'max'.
	 */
	public void setMax(final double max) {
		// No comparison with the current min is made, so max may end up below min.
		this._max = max;
		this._has_max = true;
	}

	/**
	 * Sets the value of field 'min'.
	 * 
	 * @param min the value of field 'min'.
	 */
	public void setMin(final double min) {
		this._min = min;
		this._has_min = true;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(final String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'precision'.
	 * 
	 * @param precision the value of field 'precision'.
	 */
	public void setPrecision(final int precision) {
		// Any int is accepted, including negative values. The value and its has-flag change
		// together.
		this._precision = precision;
		this._has_precision = true;
	}

	/**
	 * Sets the value of field 'preferredColor'.
	 * 
	 * @param preferredColor the value of field 'preferredColor'.
	 */
	public void setPreferredColor(final String preferredColor) {
		this._preferredColor = preferredColor;
	}

	/**
	 * Sets the value of field 'scaleUnit'.
	 * 
	 * @param scaleUnit the value of field 'scaleUnit'.
	 */
	public void setScaleUnit(final double scaleUnit) {
		this._scaleUnit = scaleUnit;
		this._has_scaleUnit = true;
	}

	/**
	 * Sets the value of field 'step'. The field 'step' has the
	 * following description: Step-like display flag, false by
	 * default.
	 * 
	 * @param step the value of field 'step'.
	 */
	public void setStep(final boolean step) {
		this._step = step;
		this._has_step = true;
	}

	/**
	 * Method unmarshalParameterDisplayOptionsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType
	 */
	public static nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType unmarshalParameterDisplayOptionsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, which is what makes this cast hold.
		return (nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType.class,
				reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
