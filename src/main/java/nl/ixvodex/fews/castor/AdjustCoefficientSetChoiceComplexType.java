package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds three separate lists of coefficient sets, one for each adjustment kind. Each list is
 * created in the constructor and never replaced, so the fields are never null.
 */
public class AdjustCoefficientSetChoiceComplexType
        implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private java.util.ArrayList _adjustQList;

  private java.util.ArrayList _adjustQUsingInstantaneousDischargeList;

  private java.util.ArrayList _adjustQUsingMeanDialyDischargeList;


  //----------------/
  //- Constructors -/
  //----------------/

  public AdjustCoefficientSetChoiceComplexType() {
    super();
    // The lists are raw. Only the typed add and set methods below write to them, and those are
    // what keep the element types consistent.
    _adjustQList = new ArrayList();
    _adjustQUsingInstantaneousDischargeList = new ArrayList();
    _adjustQUsingMeanDialyDischargeList = new ArrayList();
  } //-- AdjustCoefficientSetChoiceComplexType() 


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * 
   * 
   * @param vAdjustQ
   */
  public void addAdjustQ(
          nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
          throws java.lang.IndexOutOfBoundsException 

  {
      // Appends to the end. Null and duplicates are accepted, as ArrayList allows both. A plain
      // append never raises the declared IndexOutOfBoundsException.
      _adjustQList.add(vAdjustQ);
  } //-- void addAdjustQ(nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQ
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addAdjustQ(
          int index,
          nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
          throws java.lang.IndexOutOfBoundsException 
  {
      // Inserts at index and shifts later elements right. ArrayList rejects an index below 0 or
      // above the count: with 2 elements, index 2 appends and index 3 throws.
      _adjustQList.add(index, vAdjustQ);
  } //-- void addAdjustQ(int, nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param vAdjustQUsingInstantaneousDischarge
   */
  public void addAdjustQUsingInstantaneousDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
          throws java.lang.IndexOutOfBoundsException 

  {
      // Appends to the instantaneous-discharge list only; the other two lists are untouched.
      _adjustQUsingInstantaneousDischargeList.add(vAdjustQUsingInstantaneousDischarge);
  } //-- void addAdjustQUsingInstantaneousDischarge(nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQUsingInstantaneousDischarge
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addAdjustQUsingInstantaneousDischarge(
          int index,
          nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
          throws java.lang.IndexOutOfBoundsException 

  {
      // Valid indexes run from 0 to the current count inclusive, as in addAdjustQ(int, ...).
      _adjustQUsingInstantaneousDischargeList.add(index, vAdjustQUsingInstantaneousDischarge);
  } //-- void addAdjustQUsingInstantaneousDischarge(int, nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param vAdjustQUsingMeanDialyDischarge
   */
  public void addAdjustQUsingMeanDialyDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
          throws java.lang.IndexOutOfBoundsException 

  {
      // Appends to the mean-daily-discharge list only.
      _adjustQUsingMeanDialyDischargeList.add(vAdjustQUsingMeanDialyDischarge);
  } //-- void addAdjustQUsingMeanDialyDischarge(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQUsingMeanDialyDischarge
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addAdjustQUsingMeanDialyDischarge(
          int index,
          nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
          throws java.lang.IndexOutOfBoundsException 

  {
      // Valid indexes run from 0 to the current count inclusive.
      _adjustQUsingMeanDialyDischargeList.add(index, vAdjustQUsingMeanDialyDischarge);
  } //-- void addAdjustQUsingMeanDialyDischarge(int, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) 

  /**
   * Method clearAdjustQ
   */
  public void clearAdjustQ()
  {
      // Empties this list only; the other two keep their contents.
      _adjustQList.clear();
  } //-- void clearAdjustQ() 

  /**
   * Method clearAdjustQUsingInstantaneousDischarge
   */
  public void clearAdjustQUsingInstantaneousDischarge()
  {
      _adjustQUsingInstantaneousDischargeList.clear();
  } //-- void clearAdjustQUsingInstantaneousDischarge() 

  /**
   * Method clearAdjustQUsingMeanDialyDischarge
   */
  public void clearAdjustQUsingMeanDialyDischarge()
  {
      _adjustQUsingMeanDialyDischargeList.clear();
  } //-- void clearAdjustQUsingMeanDialyDischarge() 

  /**
   * Method enumerateAdjustQ
   */
  public java.util.Enumeration enumerateAdjustQ()
  {
      // The enumeration walks the live list. If the list is changed before the enumeration is
      // exhausted, the next step throws ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(_adjustQList.iterator());
  } //-- java.util.Enumeration enumerateAdjustQ() 

  /**
   * Method enumerateAdjustQUsingInstantaneousDischarge
   */
  public java.util.Enumeration enumerateAdjustQUsingInstantaneousDischarge()
  {
      // Backed by the live list, as in enumerateAdjustQ().
      return new org.exolab.castor.util.IteratorEnumeration(_adjustQUsingInstantaneousDischargeList.iterator());
  } //-- java.util.Enumeration enumerateAdjustQUsingInstantaneousDischarge() 

  /**
   * Method enumerateAdjustQUsingMeanDialyDischarge
   */
  public java.util.Enumeration enumerateAdjustQUsingMeanDialyDischarge()
  {
      // Backed by the live list, as in enumerateAdjustQ().
      return new org.exolab.castor.util.IteratorEnumeration(_adjustQUsingMeanDialyDischargeList.iterator());
  } //-- java.util.Enumeration enumerateAdjustQUsingMeanDialyDischarge() 

  /**
   * 
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType getAdjustQ(
          int index)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      
      // The element is cast back from the raw list. The typed adders and setters only store this
      // type, or null.
      return (AdjustQCoefficientSetComplexType) _adjustQList.get(index);
  } //-- nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType getAdjustQ(int) 

  /**
   * Method getAdjustQ
   */
  public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] getAdjustQ()
  {
      // Returns a new array on each call. Changing the array leaves the list as it is, but the
      // elements themselves are shared. An empty list gives a zero-length array, never null.
      int size = _adjustQList.size();
      AdjustQCoefficientSetComplexType[] mArray = new AdjustQCoefficientSetComplexType[size];
      for (int i = 0; i < size; i++) {
          mArray[i] = (AdjustQCoefficientSetComplexType) _adjustQList.get(i);
      }
      return mArray;
  } //-- nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] getAdjustQ() 

  /**
   * Method getAdjustQCount
   */
  public int getAdjustQCount()
  {
      // Counts stored entries, including any nulls that were added.
      return _adjustQList.size();
  } //-- int getAdjustQCount() 

  /**
   * 
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType getAdjustQUsingInstantaneousDischarge(
          int index)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQUsingInstantaneousDischargeList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      
      return (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _adjustQUsingInstantaneousDischargeList.get(index);
  } //-- nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType getAdjustQUsingInstantaneousDischarge(int) 

  /**
   * Method getAdjustQUsingInstantaneousDischarge
   */
  public nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] getAdjustQUsingInstantaneousDischarge()
  {
      // Returns a fresh copy each call; the elements are shared with the list.
      int size = _adjustQUsingInstantaneousDischargeList.size();
      AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[size];
      for (int i = 0; i < size; i++) {
          mArray[i] = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _adjustQUsingInstantaneousDischargeList.get(i);
      }
      return mArray;
  } //-- nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] getAdjustQUsingInstantaneousDischarge() 

  /**
   * Method getAdjustQUsingInstantaneousDischargeCount
   */
  public int getAdjustQUsingInstantaneousDischargeCount()
  {
      return _adjustQUsingInstantaneousDischargeList.size();
  } //-- int getAdjustQUsingInstantaneousDischargeCount() 

  /**
   * 
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType getAdjustQUsingMeanDialyDischarge(
          int index)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQUsingMeanDialyDischargeList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      
      return (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _adjustQUsingMeanDialyDischargeList.get(index);
  } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType getAdjustQUsingMeanDialyDischarge(int) 

  /**
   * Method getAdjustQUsingMeanDialyDischarge
   */
  public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] getAdjustQUsingMeanDialyDischarge()
  {
      // Returns a fresh copy each call; the elements are shared with the list.
      int size = _adjustQUsingMeanDialyDischargeList.size();
      AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[size];
      for (int i = 0; i < size; i++) {
          mArray[i] = (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _adjustQUsingMeanDialyDischargeList.get(i);
      }
      return mArray;
  } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] getAdjustQUsingMeanDialyDischarge() 

  /**
   * Method getAdjustQUsingMeanDialyDischargeCount
   */
  public int getAdjustQUsingMeanDialyDischargeCount()
  {
      return _adjustQUsingMeanDialyDischargeList.size();
  } //-- int getAdjustQUsingMeanDialyDischargeCount() 

  /**
   * Method isValid
   */
  public boolean isValid()
  {
      // A validation failure becomes false and its message is lost.
      try {
          validate();
      }
      catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } //-- boolean isValid() 

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      Marshaller.marshal(this, out);
  } //-- void marshal(java.io.Writer) 

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      Marshaller.marshal(this, handler);
  } //-- void marshal(org.xml.sax.ContentHandler) 

  /**
   * Method removeAdjustQ
   * 
   * @param vAdjustQ
   */
  public boolean removeAdjustQ(
          nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
  {
      // Removes the first element equal to the argument and reports whether one was found. Later
      // duplicates stay in the list.
      return _adjustQList.remove(vAdjustQ);
  } //-- boolean removeAdjustQ(nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) 

  /**
   * Method removeAdjustQUsingInstantaneousDischarge
   * 
   * @param vAdjustQUsingInstantaneousDischarge
   */
  public boolean removeAdjustQUsingInstantaneousDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
  {
      // Removes the first equal element only; returns false when none matches.
      return _adjustQUsingInstantaneousDischargeList.remove(vAdjustQUsingInstantaneousDischarge);
  } //-- boolean removeAdjustQUsingInstantaneousDischarge(nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) 

  /**
   * Method removeAdjustQUsingMeanDialyDischarge
   * 
   * @param vAdjustQUsingMeanDialyDischarge
   */
  public boolean removeAdjustQUsingMeanDialyDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
  {
      // Removes the first equal element only; returns false when none matches.
      return _adjustQUsingMeanDialyDischargeList.remove(vAdjustQUsingMeanDialyDischarge);
  } //-- boolean removeAdjustQUsingMeanDialyDischarge(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQ
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void setAdjustQ(
          int index,
          nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      // Replaces the element in place; the count does not change.
      _adjustQList.set(index, vAdjustQ);
  } //-- void setAdjustQ(int, nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param adjustQArray
   */
  public void setAdjustQ(
          nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] adjustQArray)
  {
      //-- copy array
      _adjustQList.clear();
      // The list is already cleared before this loop. A null array therefore throws
      // NullPointerException here and leaves the list empty. Null entries in the array are copied
      // as they are.
      for (int i = 0; i < adjustQArray.length; i++) {
          _adjustQList.add(adjustQArray[i]);
      }
  } //-- void setAdjustQ(nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[]) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQUsingInstantaneousDischarge
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void setAdjustQUsingInstantaneousDischarge(
          int index,
          nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQUsingInstantaneousDischargeList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      _adjustQUsingInstantaneousDischargeList.set(index, vAdjustQUsingInstantaneousDischarge);
  } //-- void setAdjustQUsingInstantaneousDischarge(int, nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param adjustQUsingInstantaneousDischargeArray
   */
  public void setAdjustQUsingInstantaneousDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] adjustQUsingInstantaneousDischargeArray)
  {
      //-- copy array
      _adjustQUsingInstantaneousDischargeList.clear();
      // The list is cleared first, so a null array leaves it empty and throws
      // NullPointerException.
      for (int i = 0; i < adjustQUsingInstantaneousDischargeArray.length; i++) {
          _adjustQUsingInstantaneousDischargeList.add(adjustQUsingInstantaneousDischargeArray[i]);
      }
  } //-- void setAdjustQUsingInstantaneousDischarge(nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[]) 

  /**
   * 
   * 
   * @param index
   * @param vAdjustQUsingMeanDialyDischarge
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void setAdjustQUsingMeanDialyDischarge(
          int index,
          nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
          throws java.lang.IndexOutOfBoundsException 
  {
      //-- check bounds for index
      if ((index < 0) || (index > _adjustQUsingMeanDialyDischargeList.size())) {
          throw new IndexOutOfBoundsException();      
      }
      _adjustQUsingMeanDialyDischargeList.set(index, vAdjustQUsingMeanDialyDischarge);
  } //-- void setAdjustQUsingMeanDialyDischarge(int, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) 

  /**
   * 
   * 
   * @param adjustQUsingMeanDialyDischargeArray
   */
  public void setAdjustQUsingMeanDialyDischarge(
          nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] adjustQUsingMeanDialyDischargeArray)
  {
      //-- copy array
      _adjustQUsingMeanDialyDischargeList.clear();
      // The list is cleared first, so a null array leaves it empty and throws
      // NullPointerException.
      for (int i = 0; i < adjustQUsingMeanDialyDischargeArray.length; i++) {
          _adjustQUsingMeanDialyDischargeList.add(adjustQUsingMeanDialyDischargeArray[i]);
      }
  } //-- void setAdjustQUsingMeanDialyDischarge(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[]) 

  /**
   * Method unmarshalAdjustCoefficientSetChoiceComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType unmarshalAdjustCoefficientSetChoiceComplexType(
          java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      // The Unmarshaller is bound to this class, so the returned object matches the cast.
      return (nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType.class, reader);
  } //-- nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType unmarshalAdjustCoefficientSetChoiceComplexType(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate()
          throws org.exolab.castor.xml.ValidationException
  {
      // Validation failures propagate as ValidationException. isValid() turns them into false.
      Validator validator = new Validator();
      validator.validate(this);
  } //-- void validate() 

}
