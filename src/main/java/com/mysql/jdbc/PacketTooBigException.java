/*
 * Exception for a packet larger than the allowed maximum; its message shows both sizes and it
 * carries error code S1000.
 */
package com.mysql.jdbc;

import javax.jms.JMSException;

public class PacketTooBigException extends JMSException {
    
    public PacketTooBigException(long packetSize, long maximumPacketSize) {
        super("Packet too large " + packetSize + " > " + maximumPacketSize
           + "). Change the max_allowed_packet in mysqld.ini.","S1000");
    }
}
