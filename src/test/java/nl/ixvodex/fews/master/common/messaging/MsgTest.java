/*
 * Checks that Msg.getObjectField deserializes only the classes that senders put in an object
 * field. The helper builds an incoming message the way a sender does: it serializes the object
 * with Java serialization, compresses it with Compressor and writes it as bytes into an ActiveMQ
 * stream message, which is then reset for reading.
 */
package nl.ixvodex.fews.master.common.messaging;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.master.common.compression.Compressor;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;

import org.apache.activemq.command.ActiveMQStreamMessage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class MsgTest
{
    @Test
    public void objectFieldReadsOnlyTheClassesSendersPutThere() throws Exception
    {
        ArrayList<Object> lobs = new ArrayList<>();
        lobs.add(new byte[] {1, 2});
        lobs.add(new char[] {'a'});
        lobs.add(null);
        lobs.add(new ProblemRecord("Task", new Object[] {"pk"}, "failed"));
        // Byte and char arrays, a null element and a ProblemRecord all read back, and the list
        // keeps all four elements.
        List read = (List) incoming(lobs).getObjectField();
        assertEquals(4, read.size());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) read.get(0));

        HashMap<String, String> map = new HashMap<>();
        map.put("a", "b");
        // A HashMap is refused with MCException, even though it is Serializable.
        assertThrows(MCException.class, () -> incoming(map).getObjectField());
    }

    private static Msg incoming(Serializable theObject) throws Exception
    {
        ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
        try (ObjectOutputStream anObjectStream = new ObjectOutputStream(aByteStream))
        {
            anObjectStream.writeObject(theObject);
        }
        ActiveMQStreamMessage aMessage = new ActiveMQStreamMessage();
        aMessage.writeBytes(Compressor.compress(aByteStream.toByteArray()));
        // reset puts the message body into read-only mode at its start, so Msg reads the bytes
        // from the beginning.
        aMessage.reset();
        return new Msg(aMessage);
    }
}
