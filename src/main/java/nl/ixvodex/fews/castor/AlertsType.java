/*
 * Holds three separate, ordered lists of alert definitions (email, alarm-module and Azure Service
 * Bus alerts) as a Castor-bound XML object, with add, insert, get, set, remove, clear and
 * enumerate operations for each list. The lists are raw ArrayLists, so the typed methods are what
 * keep element types consistent, and the typed getters cast values back on the way out. marshal
 * and the static unmarshalAlertsType move between this object and XML through Castor.
 * AlertsTypeDescriptor reaches the lists through the array getters and single-argument adders
 * below. validate and isValid check the object against that descriptor's field rules.
 */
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
 * Class AlertsType.
 */
@SuppressWarnings("unused")
public class AlertsType implements Serializable
{


  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private ArrayList _emailalertList = new ArrayList();

  /**
   * Every list starts empty rather than null, so on a fresh object the counts, array getters and
   * enumerations all work before anything is added or unmarshalled.
   */
  private ArrayList _alarmModuleAlertList = new ArrayList();

  private ArrayList _azureServiceBusAlertList = new ArrayList();

  // -----------/
  // - Methods -/
  // -----------/

  public void addAlarmModuleAlert(final AlarmModuleAlertComplexType vAlarmModuleAlert) throws IndexOutOfBoundsException
  {
    // Appends at the end. The descriptor's alarmModuleAlert handler calls this once per element
    // during unmarshalling, so element order in the XML becomes list order.
    _alarmModuleAlertList.add(vAlarmModuleAlert);
  }

  /**
   * Inserts at index and shifts later entries up by one. ArrayList accepts 0 through size, so with
   * two entries index 2 appends and index 3 throws IndexOutOfBoundsException.
   */
  public void addAlarmModuleAlert(final int index,final AlarmModuleAlertComplexType vAlarmModuleAlert) throws IndexOutOfBoundsException
  {
    _alarmModuleAlertList.add(index, vAlarmModuleAlert);
  }

  public void addAzureServiceBusAlert(final AzureServiceBusAlertComplexType vAzureServiceBusAlert) throws IndexOutOfBoundsException
  {
    // The descriptor's azureServiceBusAlert handler feeds each unmarshalled element through this
    // adder, in document order.
    _azureServiceBusAlertList.add(vAzureServiceBusAlert);
  }

  public void addAzureServiceBusAlert(final int index,final AzureServiceBusAlertComplexType vAzureServiceBusAlert) throws IndexOutOfBoundsException
  {
    _azureServiceBusAlertList.add(index, vAzureServiceBusAlert);
  }

  public void addEmailalert(final EmailalertType vEmailalert) throws IndexOutOfBoundsException
  {
    // The descriptor's emailalert handler feeds each unmarshalled element through this adder, in
    // document order.
    _emailalertList.add(vEmailalert);
  }

  public void addEmailalert(final int index,final EmailalertType vEmailalert) throws IndexOutOfBoundsException
  {
    _emailalertList.add(index, vEmailalert);
  }

  public void clearAlarmModuleAlert()
  {
    // Empties only the alarm-module list; the email and Azure lists are left as they are.
    _alarmModuleAlertList.clear();
  }

  public void clearAzureServiceBusAlert()
  {
    _azureServiceBusAlertList.clear();
  }

  public void clearEmailalert()
  {
    _emailalertList.clear();
  }

  public Enumeration enumerateAlarmModuleAlert()
  {
    // Wraps the list's own iterator, so it reads the live list rather than a copy. Adding or
    // removing entries while enumerating makes the ArrayList iterator throw
    // ConcurrentModificationException.
    return new IteratorEnumeration(_alarmModuleAlertList.iterator());
  }

  public Enumeration enumerateAzureServiceBusAlert()
  {
    return new IteratorEnumeration(_azureServiceBusAlertList.iterator());
  }

  public Enumeration enumerateEmailalert()
  {
    return new IteratorEnumeration(_emailalertList.iterator());
  }

  public AlarmModuleAlertComplexType getAlarmModuleAlert(final int index) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _alarmModuleAlertList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    // The list is raw, so the element is cast back. Values only enter through the typed add and
    // set methods, so every stored element is an AlarmModuleAlertComplexType or null.
    return (AlarmModuleAlertComplexType) _alarmModuleAlertList.get(index);
  }

  public AlarmModuleAlertComplexType[] getAlarmModuleAlert()
  {
    // Copies the references into a new array sized to the current count. An empty list gives a
    // zero-length array, and changing the returned array does not change the list, though the
    // alert objects themselves are shared. The descriptor's handler reads through this method when
    // writing XML.
    final int size = _alarmModuleAlertList.size();
    final AlarmModuleAlertComplexType[] mArray = new AlarmModuleAlertComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = (AlarmModuleAlertComplexType) _alarmModuleAlertList.get(index);
    }

    return mArray;
  }

  public int getAlarmModuleAlertCount()
  {
    return _alarmModuleAlertList.size();
  }

  public AzureServiceBusAlertComplexType getAzureServiceBusAlert(final int index) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _azureServiceBusAlertList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (AzureServiceBusAlertComplexType) _azureServiceBusAlertList.get(index);
  }

  public AzureServiceBusAlertComplexType[] getAzureServiceBusAlert()
  {
    final int size = _azureServiceBusAlertList.size();
    final AzureServiceBusAlertComplexType[] mArray = new AzureServiceBusAlertComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = (AzureServiceBusAlertComplexType) _azureServiceBusAlertList.get(index);
    }

    return mArray;
  }

  public int getAzureServiceBusAlertCount()
  {
    return _azureServiceBusAlertList.size();
  }

  public EmailalertType getEmailalert(final int index) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _emailalertList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (EmailalertType) _emailalertList.get(index);
  }

  public EmailalertType[] getEmailalert()
  {
    final int size = _emailalertList.size();
    final EmailalertType[] mArray = new EmailalertType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = (EmailalertType) _emailalertList.get(index);
    }

    return mArray;
  }

  public int getEmailalertCount()
  {
    return _emailalertList.size();
  }

  public boolean isValid()
  {
    try
    {
      // Only ValidationException is turned into false; any other runtime exception thrown during
      // validation still propagates to the caller.
      validate();
    }
    catch (final ValidationException vex)
    {
      return false;
    }
    return true;
  }

  public void marshal(final Writer out) throws MarshalException, ValidationException
  {
    // Writes this object as XML to out through Castor's static Marshaller. The writer is neither
    // flushed nor closed here.
    Marshaller.marshal(this, out);
  }

  public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public boolean removeAlarmModuleAlert(final AlarmModuleAlertComplexType vAlarmModuleAlert)
  {
    // Removes only the first entry equal to the argument (by equals) and returns whether one was
    // found. Any later duplicates stay in the list.
    return _alarmModuleAlertList.remove(vAlarmModuleAlert);
  }

  public boolean removeAzureServiceBusAlert(final AzureServiceBusAlertComplexType vAzureServiceBusAlert)
  {
    return _azureServiceBusAlertList.remove(vAzureServiceBusAlert);
  }

  public boolean removeEmailalert(final EmailalertType vEmailalert)
  {
    return _emailalertList.remove(vEmailalert);
  }

  public void setAlarmModuleAlert(final int index,final AlarmModuleAlertComplexType vAlarmModuleAlert) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _alarmModuleAlertList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    _alarmModuleAlertList.set(index, vAlarmModuleAlert);
  }

  public void setAlarmModuleAlert(final AlarmModuleAlertComplexType[] vAlarmModuleAlertArray)
  {
    // -- copy array
    _alarmModuleAlertList.clear();

    // The list is emptied before this loop runs. A null array therefore throws
    // NullPointerException here, with the old entries already gone. Null elements inside the array
    // are copied in unchanged.
    for (int i = 0; i < vAlarmModuleAlertArray.length; i++)
    {
      _alarmModuleAlertList.add(vAlarmModuleAlertArray[i]);
    }
  }

  public void setAzureServiceBusAlert(final int index,final AzureServiceBusAlertComplexType vAzureServiceBusAlert) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _azureServiceBusAlertList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    _azureServiceBusAlertList.set(index, vAzureServiceBusAlert);
  }

  public void setAzureServiceBusAlert(final AzureServiceBusAlertComplexType[] vAzureServiceBusAlertArray)
  {
    // -- copy array
    _azureServiceBusAlertList.clear();

    for (int i = 0; i < vAzureServiceBusAlertArray.length; i++)
    {
      _azureServiceBusAlertList.add(vAzureServiceBusAlertArray[i]);
    }
  }

  public void setEmailalert(final int index,final EmailalertType vEmailalert) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _emailalertList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    _emailalertList.set(index, vEmailalert);
  }

  public void setEmailalert(final EmailalertType[] vEmailalertArray)
  {
    // -- copy array
    _emailalertList.clear();

    for (int i = 0; i < vEmailalertArray.length; i++)
    {
      _emailalertList.add(vEmailalertArray[i]);
    }
  }

  public static AlertsType unmarshalAlertsType(final Reader reader) throws MarshalException, ValidationException
  {
    // Castor builds a new AlertsType from reader, creating each child with the descriptor's
    // constructor references and adding it through the single-argument adders. unmarshal returns
    // Object, hence the cast.
    return (AlertsType) Unmarshaller.unmarshal(AlertsType.class, reader);
  }

  public void validate() throws ValidationException
  {
    // A fresh Validator checks this object against the descriptor's field validators. Those set
    // minOccurs 0 for each list, so empty lists do not by themselves fail validation.
    final Validator validator = new Validator();
    validator.validate(this);
  }

}
