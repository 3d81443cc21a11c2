package nl.ixvodex.fews.castor;

/**
 * Wraps an ordered raw ArrayList of TransitionRuleComplexType. The list is created in the
 * constructor and never replaced, so it is never null, and an empty container reports a count of
 * 0.
 */
public class TransitionRulesComplexType implements java.io.Serializable {
  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private java.util.ArrayList _transitionRuleList;


      //----------------/
     //- Constructors -/
    //----------------/

  public TransitionRulesComplexType()
  {
    super();
    // The list is raw and elements are cast back on every read. Only TransitionRuleComplexType
    // instances or null may be put in, which the typed methods below ensure.
    this._transitionRuleList = new java.util.ArrayList();
  } // -- nl.ixvodex.fews.castor.TransitionRulesComplexType()

  /**
   *
   *
   * @param vTransitionRule
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addTransitionRule(final nl.ixvodex.fews.castor.TransitionRuleComplexType vTransitionRule)
      throws java.lang.IndexOutOfBoundsException
  {
    // Appends at the end. Null and the same rule added twice are both accepted and kept in order.
    this._transitionRuleList.add(vTransitionRule);
  } // -- void addTransitionRule(nl.ixvodex.fews.castor.TransitionRuleComplexType)

  /**
   *
   *
   * @param index
   * @param vTransitionRule
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addTransitionRule(final int index,
      final nl.ixvodex.fews.castor.TransitionRuleComplexType vTransitionRule)
          throws java.lang.IndexOutOfBoundsException
  {
    // Inserts at index and shifts the element there, and every later one, one place right. An
    // index equal to the count appends; a negative or larger index makes ArrayList throw.
    this._transitionRuleList.add(index, vTransitionRule);
  } // -- void addTransitionRule(int,
    // nl.ixvodex.fews.castor.TransitionRuleComplexType)

  /**
   * Method clearTransitionRule
   */
  public void clearTransitionRule()
  {
    // Arrays returned earlier by getTransitionRule() are separate copies and keep their elements.
    this._transitionRuleList.clear();
  } // -- void clearTransitionRule()

  /**
   * Method enumerateTransitionRule
   *
   * @return an Enumeration over all
   *         nl.ixvodex.fews.castor.TransitionRuleComplexType
   *         elements
   */
  public java.util.Enumeration enumerateTransitionRule()
  {
    // Walks the live list, not a copy. Changing the list while enumerating makes the ArrayList
    // iterator throw ConcurrentModificationException on a later step.
    return new org.exolab.castor.util.IteratorEnumeration(this._transitionRuleList.iterator());
  } // -- java.util.Enumeration enumerateTransitionRule()

  /**
   * Method getTransitionRule
   *
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   * @return the value of the
   *         nl.ixvodex.fews.castor.TransitionRuleComplexType
   *         at the given index
   */
  public nl.ixvodex.fews.castor.TransitionRuleComplexType getTransitionRule(
      final int index)
          throws java.lang.IndexOutOfBoundsException
  {
    // check bounds for index
    if ((index < 0) || (index > this._transitionRuleList.size())) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.TransitionRuleComplexType) this._transitionRuleList.get(index);
  } // -- nl.ixvodex.fews.castor.TransitionRuleComplexType
    // getTransitionRule(int)

  /**
   * Method getTransitionRule
   *
   * @return the value of the
   *         nl.ixvodex.fews.castor.TransitionRuleComplexType
   *         in the collection
   */
  public nl.ixvodex.fews.castor.TransitionRuleComplexType[] getTransitionRule()
  {
    final int size = this._transitionRuleList.size();
    // A new array is built on every call. Replacing its slots leaves the list untouched, but the
    // rule objects are the same instances the list holds. An empty list gives a zero-length array,
    // never null.
    final nl.ixvodex.fews.castor.TransitionRuleComplexType[] mArray = new nl.ixvodex.fews.castor.TransitionRuleComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.TransitionRuleComplexType) this._transitionRuleList.get(index);
    }

    return mArray;
  } // -- nl.ixvodex.fews.castor.TransitionRuleComplexType[]
    // getTransitionRule()

  /**
   * Method getTransitionRuleCount
   *
   * @return the size of this collection
   */
  public int getTransitionRuleCount()
  {
    return this._transitionRuleList.size();
  } // -- int getTransitionRuleCount()

  /**
   * Returns true if this object is valid according to the
   * schema
   *
   * @return true if the object is valid.
   */
  public boolean isValid()
  {
    try {
      // Only a ValidationException is turned into false. Other runtime exceptions propagate.
      this.validate();
    } catch (final org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  } // -- boolean isValid()

  /**
   * Method marshal
   *
   * @param out
   */
  public void marshal(final java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // May throw ValidationException as well as MarshalException, because Castor can check the
    // object before writing.
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  } // -- void marshal(java.io.Writer)

  /**
   * Method marshal
   *
   * @param handler
   */
  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException
  {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  } // -- void marshal(org.xml.sax.ContentHandler)

  /**
   * Method removeTransitionRule
   *
   * @param vTransitionRule
   * @return true if the object was removed from the collection.
   */
  public boolean removeTransitionRule(
      final nl.ixvodex.fews.castor.TransitionRuleComplexType vTransitionRule)
  {
    // Removes only the first element equal to the argument by equals(). Later duplicates stay, and
    // false means nothing matched.
    final boolean removed = this._transitionRuleList.remove(vTransitionRule);
    return removed;
  } // -- boolean removeTransitionRule(nl.ixvodex.fews.castor.TransitionRuleComplexType)

  /**
   *
   *
   * @param index
   * @param vTransitionRule
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void setTransitionRule(final int index,
      final nl.ixvodex.fews.castor.TransitionRuleComplexType vTransitionRule)
          throws java.lang.IndexOutOfBoundsException
  {
    // check bounds for index
    if ((index < 0) || (index > this._transitionRuleList.size())) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces in place, so the count does not change.
    this._transitionRuleList.set(index, vTransitionRule);
  } // -- void setTransitionRule(int,
    // nl.ixvodex.fews.castor.TransitionRuleComplexType)

  /**
   *
   *
   * @param transitionRuleArray
   */
  public void setTransitionRule(
      final nl.ixvodex.fews.castor.TransitionRuleComplexType[] transitionRuleArray)
  {
    // -- copy array
    this._transitionRuleList.clear();

    // The list is cleared before the array is read. A null array therefore throws
    // NullPointerException with the container already emptied. Null entries are copied as null.
    for (int i = 0; i < transitionRuleArray.length; i++) {
      this._transitionRuleList.add(transitionRuleArray[i]);
    }
  } // -- void setTransitionRule(nl.ixvodex.fews.castor.TransitionRuleComplexType)

  /**
   * Method unmarshal
   *
   * @param reader
   */
  public static nl.ixvodex.fews.castor.TransitionRulesComplexType unmarshalTransitionRulesComplexType(
      final java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Unmarshaller.unmarshal returns Object, hence the cast.
    return (nl.ixvodex.fews.castor.TransitionRulesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.TransitionRulesComplexType.class,
        reader);
  } // -- nl.ixvodex.fews.castor.TransitionRulesComplexType
    // unmarshalTransitionRulesComplexType(java.io.Reader)

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    // A new Validator is used per call.
    new org.exolab.castor.xml.Validator().validate(this);
  } // -- void validate()

}
