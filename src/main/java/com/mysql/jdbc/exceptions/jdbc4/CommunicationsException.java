/*
 * JMS exception whose message puts a fixed database-problem prefix before the given reason; no
 * error code is set.
 */
package com.mysql.jdbc.exceptions.jdbc4;

import javax.jms.JMSException;

public class CommunicationsException extends JMSException {
    
	private static final long serialVersionUID = -1480715968178308068L;

	public CommunicationsException(String reason) {
        super("jboss4 JMS database mysql problem, " + reason);
    }
}
