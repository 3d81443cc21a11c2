package nl.ixvodex.fews.castor;

/**
 * This pattern makes the sequence    <xs:sequence>       <xs:choice
 * minOccurs="0" maxOccurs="unbounded">          <xs:element name="map"
 * type="ParameterLocationIdMapComplexType"/>          <xs:element
 * name="function" type="ParameterLocationIdFunctionMapComplexType"/>       </xs:choice>
 * </xs:sequence>    possible.
 *
 */
@SuppressWarnings("serial")
public class FullIdMapSequenceChoiceItem implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _map.
	 */
	private nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType _map;

	/**
	 * Field _function.
	 */
	private nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType _function;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FullIdMapSequenceChoiceItem() {
		// Both alternatives start null. The setters do not clear each other, so nothing in this
		// class stops map and function from being set on the same item.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'function'.
	 *
	 * @return the value of field 'Function'.
	 */
	public nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType getFunction() {
		return this._function;
	}

	/**
	 * Returns the value of field 'map'.
	 *
	 * @return the value of field 'Map'.
	 */
	public nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType getMap() {
		return this._map;
	}

	/**
	 * Sets the value of field 'function'.
	 *
	 * @param function
	 *            the value of field 'function'.
	 */
	public void setFunction(final nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType function) {
		// A null value leaves this alternative absent from the item.
		this._function = function;
	}

	/**
	 * Sets the value of field 'map'.
	 *
	 * @param map
	 *            the value of field 'map'.
	 */
	public void setMap(final nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType map) {
		this._map = map;
	}

}
