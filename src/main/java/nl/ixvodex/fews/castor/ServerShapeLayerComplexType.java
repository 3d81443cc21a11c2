package nl.ixvodex.fews.castor;

/**
 * Class ServerShapeLayerComplexType.
 */
@SuppressWarnings("all")
public class ServerShapeLayerComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _id
	 */
	private java.lang.String _id;

	/**
	 * Name used to identify this shape layer
	 */
	private java.lang.String _name;

	/**
	 * optional description of the content of the shape layer
	 */
	private java.lang.String _description;

	/**
	 * Permission to filter the view access to this shape layer
	 */
	private java.lang.String _viewPermission;

	/**
	 * Field _connectionId
	 */
	private java.lang.String _connectionId;

	/**
	 * Id of the configured layer
	 */
	private java.lang.String _layerId;

	/**
	 * Field _shapeType
	 */
	private nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType _shapeType;

	/**
	 * Field _attributeTextEqualsConstraintList
	 */
	private java.util.ArrayList _attributeTextEqualsConstraintList;

	/**
	 * Field _shapeLayerElements
	 */
	private nl.ixvodex.fews.castor.ShapeLayerElements _shapeLayerElements;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ServerShapeLayerComplexType() {
		super();
		// The only collection is created here. All scalar fields, including shapeType and
		// shapeLayerElements, stay null until set.
		this._attributeTextEqualsConstraintList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addAttributeTextEqualsConstraint
	 * 
	 * @param vAttributeTextEqualsConstraint
	 */
	public void addAttributeTextEqualsConstraint(nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType vAttributeTextEqualsConstraint) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate constraints are accepted, and this overload never
		// throws IndexOutOfBoundsException.
		this._attributeTextEqualsConstraintList.add(vAttributeTextEqualsConstraint);
	}

	/**
	 * Method addAttributeTextEqualsConstraint
	 * 
	 * @param index
	 * @param vAttributeTextEqualsConstraint
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void addAttributeTextEqualsConstraint(int index, nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType vAttributeTextEqualsConstraint) throws java.lang.IndexOutOfBoundsException {
		// index must lie in 0..size inclusive. With 3 constraints, index 3 appends, and any larger
		// index makes ArrayList throw.
		this._attributeTextEqualsConstraintList.add(index, vAttributeTextEqualsConstraint);
	}

	/**
	 * Method clearAttributeTextEqualsConstraint
	 */
	public void clearAttributeTextEqualsConstraint() {
		this._attributeTextEqualsConstraintList.clear();
	}

	/**
	 * Method enumerateAttributeTextEqualsConstraint
	 * 
	 * @return an Enumeration of all the
	 *         nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType elements
	 */
	public java.util.Enumeration enumerateAttributeTextEqualsConstraint() {
		// Walks the live list. Modifying the list during enumeration makes ArrayList throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._attributeTextEqualsConstraintList.iterator());
	}

	/**
	 * Method getAttributeTextEqualsConstraint
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType at the given
	 *         index
	 */
	public nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType getAttributeTextEqualsConstraint(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._attributeTextEqualsConstraintList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the typed add and set methods store elements.
		return (nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType) _attributeTextEqualsConstraintList.get(index);
	}

	/**
	 * Method getAttributeTextEqualsConstraint
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType[] getAttributeTextEqualsConstraint() {
		// Returns a new array, zero-length when the list is empty. The constraint objects are
		// shared with the list, not copied.
		int size = this._attributeTextEqualsConstraintList.size();
		nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType[] mArray = new nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType) _attributeTextEqualsConstraintList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAttributeTextEqualsConstraintCount
	 * 
	 * @return the size of this collection
	 */
	public int getAttributeTextEqualsConstraintCount() {
		return this._attributeTextEqualsConstraintList.size();
	}

	/**
	 * Returns the value of field 'connectionId'.
	 * 
	 * @return the value of field 'ConnectionId'.
	 */
	public java.lang.String getConnectionId() {
		return this._connectionId;
	}

	/**
	 * Returns the value of field 'description'. The field 'description' has the
	 * following description: optional description of the content of the shape
	 * layer
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'layerId'. The field 'layerId' has the
	 * following description: Id of the configured layer
	 * 
	 * @return the value of field 'LayerId'.
	 */
	public java.lang.String getLayerId() {
		return this._layerId;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the following
	 * description: Name used to identify this shape layer
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'shapeLayerElements'.
	 * 
	 * @return the value of field 'ShapeLayerElements'.
	 */
	public nl.ixvodex.fews.castor.ShapeLayerElements getShapeLayerElements() {
		return this._shapeLayerElements;
	}

	/**
	 * Returns the value of field 'shapeType'.
	 * 
	 * @return the value of field 'ShapeType'.
	 */
	public nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType getShapeType() {
		return this._shapeType;
	}

	/**
	 * Returns the value of field 'viewPermission'. The field 'viewPermission'
	 * has the following description: Permission to filter the view access to
	 * this
	 * shape layer
	 * 
	 * @return the value of field 'ViewPermission'.
	 */
	public java.lang.String getViewPermission() {
		return this._viewPermission;
	}

	/**
	 * Method isValid
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns only ValidationException into false. Other exceptions propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAttributeTextEqualsConstraint
	 * 
	 * @param vAttributeTextEqualsConstraint
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAttributeTextEqualsConstraint(nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType vAttributeTextEqualsConstraint) {
		// Removes the first element equal to the argument by equals. Returns false when none
		// matches, and duplicates remain.
		boolean removed = _attributeTextEqualsConstraintList.remove(vAttributeTextEqualsConstraint);
		return removed;
	}

	/**
	 * Method setAttributeTextEqualsConstraint
	 * 
	 * @param index
	 * @param vAttributeTextEqualsConstraint
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void setAttributeTextEqualsConstraint(int index, nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType vAttributeTextEqualsConstraint) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._attributeTextEqualsConstraintList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing element and never grows the list.
		this._attributeTextEqualsConstraintList.set(index, vAttributeTextEqualsConstraint);
	}

	/**
	 * Method setAttributeTextEqualsConstraint
	 * 
	 * @param vAttributeTextEqualsConstraintArray
	 */
	public void setAttributeTextEqualsConstraint(nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType[] vAttributeTextEqualsConstraintArray) {
		// -- copy array
		_attributeTextEqualsConstraintList.clear();

		// Replaces the whole contents. A null array throws NullPointerException after the clear
		// above, leaving the list empty.
		for (int i = 0; i < vAttributeTextEqualsConstraintArray.length; i++) {
			this._attributeTextEqualsConstraintList.add(vAttributeTextEqualsConstraintArray[i]);
		}
	}

	/**
	 * Sets the value of field 'connectionId'.
	 * 
	 * @param connectionId
	 *            the value of field 'connectionId'.
	 */
	public void setConnectionId(java.lang.String connectionId) {
		// Setters here store any value, including null. Validation only happens in validate or
		// isValid.
		this._connectionId = connectionId;
	}

	/**
	 * Sets the value of field 'description'. The field 'description' has the
	 * following description: optional description of the content of the shape
	 * layer
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'layerId'. The field 'layerId' has the following
	 * description: Id of the configured layer
	 * 
	 * @param layerId
	 *            the value of field 'layerId'.
	 */
	public void setLayerId(java.lang.String layerId) {
		this._layerId = layerId;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the following
	 * description: Name used to identify this shape layer
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(java.lang.String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'shapeLayerElements'.
	 * 
	 * @param shapeLayerElements
	 *            the value of field 'shapeLayerElements'.
	 */
	public void setShapeLayerElements(nl.ixvodex.fews.castor.ShapeLayerElements shapeLayerElements) {
		this._shapeLayerElements = shapeLayerElements;
	}

	/**
	 * Sets the value of field 'shapeType'.
	 * 
	 * @param shapeType
	 *            the value of field 'shapeType'.
	 */
	public void setShapeType(nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType shapeType) {
		this._shapeType = shapeType;
	}

	/**
	 * Sets the value of field 'viewPermission'. The field 'viewPermission' has
	 * the following description: Permission to filter the view access to this
	 * shape layer
	 * 
	 * @param viewPermission
	 *            the value of field 'viewPermission'.
	 */
	public void setViewPermission(java.lang.String viewPermission) {
		this._viewPermission = viewPermission;
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ServerShapeLayerComplexType
	 */
	public static nl.ixvodex.fews.castor.ServerShapeLayerComplexType unmarshalServerShapeLayerComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Static factory. The cast relies on Unmarshaller returning the class it was given.
		return (nl.ixvodex.fews.castor.ServerShapeLayerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ServerShapeLayerComplexType.class, reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call. Field rules come from this type's class descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
