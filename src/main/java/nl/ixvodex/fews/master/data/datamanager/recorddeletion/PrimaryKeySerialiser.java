/*
 * Converts a primary key map to and from bytes with standard Java object serialisation, so keys
 * can be stored in the pending-deletion table and read back at purge time. Every entry in the map
 * must be serialisable for the write to succeed. Stream and class-loading failures become
 * MCUnavailableException with a short message.
 */
package nl.ixvodex.fews.master.data.datamanager.recorddeletion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

public final class PrimaryKeySerialiser
{
   /**
    * Private so that no instance is made, since every member is static.
    */
   private PrimaryKeySerialiser() 
   { 
      // Do nothing
   }

   /**
    * Serialise the primary key map into a byte array to store in the database.
    *
    * @throws MCException
    */
   public static byte[] serialisePrimaryKey( Map<String, Object> theKey ) throws MCException
   {
      byte[] aSerialisedKey;
      ByteArrayOutputStream bs = null;
      ObjectOutputStream oos = null;
      try
      {
         try
         {
            // The map and its values are written as one object graph into an in-memory buffer.
            bs = new ByteArrayOutputStream();
            oos = new ObjectOutputStream( bs );
            oos.writeObject( (Object)theKey );
            aSerialisedKey = bs.toByteArray();
         }
         catch ( IOException ioe )
         {
            throw new MCUnavailableException( "Exception while opening byte stream" );
         }
      }
       finally
      {
         // Runs after success or failure. A close error replaces any result or earlier exception
         // with its own MCUnavailableException.
         try
         {
            if ( bs != null )
               bs.close();
            if ( oos != null )
               oos.close();
         }
         catch ( IOException ioe )
         {
            throw new MCUnavailableException( "Unable to close primary key byte stream or object input stream" );
         }
     }
      return aSerialisedKey;
   }

   /**
    * Deserialise the specified primary key byte array to a primary key map.
    *
    * @throws MCException
    */
   public static Map<String, Object> deserialisePrimaryKey( final byte[] thePrimaryKey ) throws MCException
   {
      ByteArrayInputStream bs = null;
      ObjectInputStream ois = null;
      Map<String, Object> aPrimaryKeyArray = null;
      try
      {
         try
         {
            bs = new ByteArrayInputStream( thePrimaryKey );
            ois = new ObjectInputStream( bs );
            // Only the Map type is checked at runtime, not the key or value types. A non-Map
            // raises ClassCastException, which is not converted here.
            aPrimaryKeyArray = (Map<String, Object>)ois.readObject();
         }
         catch ( IOException ioe )
         {
            throw new MCUnavailableException( "Exception while opening byte array" );
         }
         catch ( ClassNotFoundException cnfe )
         {
            // Thrown when the bytes name a class that cannot be loaded.
            throw new MCUnavailableException( "Unable to reinstantiate primary key as object array" );
         }
      }
      finally
      {
         try
         {
            if ( bs != null )
               bs.close();
            if ( ois != null )
               ois.close();
         }
         catch ( IOException ioe )
         {
            throw new MCUnavailableException( "Unable to close primary key byte stream or object input stream" );
         }
      }
      return aPrimaryKeyArray;
   }
}
