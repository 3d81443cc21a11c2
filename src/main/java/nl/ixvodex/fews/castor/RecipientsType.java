/*
 * Keeps an ordered list of recipients as a Castor-bound bean, that list being its only state.
 * Methods add, insert, replace, remove, enumerate and copy out recipients, while marshal, the
 * static unmarshal, validate and isValid pass the whole object to Castor for XML output, parsing
 * and checking.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RecipientsType implements java.io.Serializable {
      
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _recipientList = new java.util.ArrayList();

      //----------------/
     //- Constructors -/
    //----------------/

    public RecipientsType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRecipient(RecipientType vRecipient)
        throws java.lang.IndexOutOfBoundsException
    {
        _recipientList.add(vRecipient);
    }

    public void addRecipient(int index, RecipientType vRecipient)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index may run from 0 to the current size; ArrayList shifts later recipients up and
        // throws IndexOutOfBoundsException beyond that, e.g. index 5 on a list of 4.
        _recipientList.add(index, vRecipient);
    }

    public void clearRecipient()
    {
        _recipientList.clear();
    }

    public java.util.Enumeration enumerateRecipient()
    {
        // The enumeration reads the live list through its iterator, so changing the list mid-walk
        // makes the ArrayList iterator fail fast.
        return new org.exolab.castor.util.IteratorEnumeration(_recipientList.iterator());
    }

    public RecipientType getRecipient(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes throw here without a message; the rest reach ArrayList.get, which
        // throws for any index not below the size.
        if ((index < 0) || (index > _recipientList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (RecipientType) _recipientList.get(index);
    }

    public RecipientType[] getRecipient()
    {
        int size = _recipientList.size();
        // A new array per call, sized to the count at that moment; recipients are shared, not
        // copied.
        RecipientType[] mArray = new RecipientType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RecipientType) _recipientList.get(index);
        }
        return mArray;
    }

    public int getRecipientCount()
    {
        return _recipientList.size();
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeRecipient(RecipientType vRecipient)
    {
        // Drops only the first recipient equal to vRecipient; the returned flag is false when none
        // matched and the list is unchanged.
        boolean removed = _recipientList.remove(vRecipient);
        return removed;
    }
    
    public void setRecipient(int index, RecipientType vRecipient)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _recipientList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the count; ArrayList.set throws unless the index is
        // below the size.
        _recipientList.set(index, vRecipient);
    }

    public void setRecipient(RecipientType[] recipientArray)
    {
        // Clears before copying, so afterwards the list holds exactly the array's recipients in
        // order.
        _recipientList.clear();
        for (int i = 0; i < recipientArray.length; i++) {
            _recipientList.add(recipientArray[i]);
        }
    }

    public static RecipientsType unmarshalRecipientsType(Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (RecipientsType) Unmarshaller.unmarshal(RecipientsType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Each call builds its own Validator; isValid depends on a failure arriving as
        // ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
