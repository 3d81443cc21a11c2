package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor-bound login module settings: an ordered list of connections plus separate user and group
 * search settings.
 */
public class LDAPLoginModuleComplexType implements Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private ArrayList _connectionList;

  private LDAPSearchComplexType _userSearch;

  private LDAPSearchComplexType _groupSearch;


  //----------------/
  //- Constructors -/
  //----------------/

  public LDAPLoginModuleComplexType() {
    super();
    // The list is created up front, so the collection methods never see null. No connections means
    // an empty list.
    this._connectionList = new ArrayList();
  } //-- nl.ixvodex.fews.castor.LDAPLoginModuleComplexType()


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Method addConnection
   * 
   * @param vConnection
   */
  public void addConnection(LDAPConnectionComplexType vConnection) throws IndexOutOfBoundsException {
    this._connectionList.add(vConnection);
  } //-- void addConnection(LDAPConnectionComplexType)

  /**
   * Method addConnection
   * 
   * @param index
   * @param vConnection
   */
  public void addConnection(int index, LDAPConnectionComplexType vConnection) throws IndexOutOfBoundsException {
    // Inserts at index and shifts later entries up. ArrayList throws IndexOutOfBoundsException for
    // an index below 0 or above the current size.
    this._connectionList.add(index, vConnection);
  } //-- void addConnection(int, LDAPConnectionComplexType)

  /**
   * Method clearConnection
   */
  public void clearConnection() {
    this._connectionList.clear();
  } //-- void clearConnection()

  /**
   * Method enumerateConnection
   */
  public Enumeration enumerateConnection() {
    // Enumerates the live list. Changing the list while enumerating makes the ArrayList iterator
    // throw ConcurrentModificationException.
    return new IteratorEnumeration(this._connectionList.iterator());
  } //-- Enumeration enumerateConnection()

  /**
   * Method getConnection
   * 
   * @param index
   * @return the value of the LDAPConnectionComplexType at the
   * given index
   */
  public LDAPConnectionComplexType getConnection(int index) throws IndexOutOfBoundsException {
    //-- check bounds for index
    if ((index < 0) || (index > this._connectionList.size())) {
      throw new IndexOutOfBoundsException();
    }

    // The list is raw, so each element is cast. It holds only LDAPConnectionComplexType as long as
    // entries go in through the typed methods.
    return (LDAPConnectionComplexType) _connectionList.get(index);
  } //-- LDAPConnectionComplexType getConnection(int)

  /**
   * Method getConnection
   * 
   * @return the value of this LDAPConnectionComplexType
   * collection
   */
  public LDAPConnectionComplexType[] getConnection() {
    // Returns a new array, so changing the array leaves the list alone, although the connection
    // objects are shared. For example, 3 connections give a length-3 array, and an empty list
    // gives a length-0 array, never null.
    int size = this._connectionList.size();
    LDAPConnectionComplexType[] mArray = new LDAPConnectionComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (LDAPConnectionComplexType) _connectionList.get(index);
    }
    return mArray;
  } //-- LDAPConnectionComplexType[] getConnection()

  /**
   * Method getConnectionCount
   * 
   * @return the size of this LDAPConnectionComplexType
   * collection
   */
  public int getConnectionCount() {
    return this._connectionList.size();
  } //-- int getConnectionCount()

  /**
   * Field groupSearch
   * 
   * @return the value of field 'groupSearch'.
   */
  public LDAPSearchComplexType getGroupSearch() {
    return _groupSearch;
  } //-- LDAPSearchComplexType getGroupSearch()

  /**
   * Field userSearch
   * 
   * @return the value of field 'userSearch'.
   */
  public LDAPSearchComplexType getUserSearch() {
    return _userSearch;
  } //-- LDAPSearchComplexType getUserSearch()

  /**
   * Method isValid
   * 
   * @return true if this object is schema valid
   */
  public boolean isValid() {
    try {
      validate();
    } catch (ValidationException vex) {
      return false;
    }
    return true;
  } //-- boolean isValid()

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(Writer out) throws MarshalException, ValidationException {
    Marshaller.marshal(this, out);
  } //-- void marshal(Writer)

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
    Marshaller.marshal(this, handler);
  } //-- void marshal(ContentHandler)

  /**
   * Method removeConnection
   * 
   * @param vConnection
   * @return true if the object was removed from the collection.
   */
  public boolean removeConnection(LDAPConnectionComplexType vConnection) {
    // remove matches with equals, which LDAPConnectionComplexType does not override, so only the
    // same instance is removed. Only its first occurrence is removed.
    boolean removed = _connectionList.remove(vConnection);
    return removed;
  } //-- boolean removeConnection(LDAPConnectionComplexType)

  /**
   * Method setConnection
   * 
   * @param index
   * @param vConnection
   */
  public void setConnection(int index, LDAPConnectionComplexType vConnection) throws IndexOutOfBoundsException {
    //-- check bounds for index
    if ((index < 0) || (index > this._connectionList.size())) {
      throw new IndexOutOfBoundsException();
    }
    this._connectionList.set(index, vConnection);
  } //-- void setConnection(int, LDAPConnectionComplexType)

  /**
   * Method setConnection
   * 
   * @param connectionArray
   */
  public void setConnection(LDAPConnectionComplexType[] connectionArray) {
    //-- copy array
    _connectionList.clear();

    // The list was cleared first, so it ends with exactly the array's entries in array order. A
    // null array throws NullPointerException after the old entries are already gone.
    for (int i = 0; i < connectionArray.length; i++) {
      this._connectionList.add(connectionArray[i]);
    }
  } //-- void setConnection(LDAPConnectionComplexType[])

  /**
   * Sets the value of field 'groupSearch'.
   * 
   * @param groupSearch the value of field 'groupSearch'.
   */
  public void setGroupSearch(LDAPSearchComplexType groupSearch) {
    this._groupSearch = groupSearch;
  } //-- void setGroupSearch(LDAPSearchComplexType)

  /**
   * Sets the value of field 'userSearch'.
   * 
   * @param userSearch the value of field 'userSearch'.
   */
  public void setUserSearch(LDAPSearchComplexType userSearch) {
    this._userSearch = userSearch;
  } //-- void setUserSearch(LDAPSearchComplexType)

  /**
   * Method unmarshal
   * 
   * @param in
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.LDAPLoginModuleComplexType
   */
  public static nl.ixvodex.fews.castor.LDAPLoginModuleComplexType unmarshalLDAPLoginModuleComplexType(Reader in) throws MarshalException, ValidationException {
    // Passing the class tells Castor which type to build from the reader. Parsing and validation
    // problems surface as MarshalException or ValidationException.
    return (nl.ixvodex.fews.castor.LDAPLoginModuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LDAPLoginModuleComplexType.class, in);
  } //-- nl.ixvodex.fews.castor.LDAPLoginModuleComplexType unmarshalLDAPLoginModuleComplexType(Reader)

  /**
   * Method validate
   */
  public void validate() throws ValidationException {
    Validator validator = new Validator();
    validator.validate(this);
  } //-- void validate()

}
