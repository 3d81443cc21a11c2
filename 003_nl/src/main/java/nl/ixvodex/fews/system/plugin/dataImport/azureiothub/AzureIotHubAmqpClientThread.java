/*
 * Runs as a background thread that reads IoT Hub messages over AMQP through Qpid JMS and turns
 * each one into an AzureIotHubMessageContent on a shared queue. run() builds a JNDI context from
 * the URL and queue name, opens a client-acknowledged session, and registers a listener that
 * converts and acknowledges each message. The thread then waits until the Timeout runs out or
 * setAlive(false) is called. After that the connection and session are closed, and then the
 * consumer.
 */
package nl.ixvodex.fews.system.plugin.dataImport.azureiothub;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Queue;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.qpid.jms.message.JmsBytesMessage;
import org.apache.qpid.jms.message.JmsMessage;
import org.apache.qpid.jms.message.JmsTextMessage;

/**
 * Client to receive stream of data from Azure IoT Hub via a AMQP stream.
 */
public class AzureIotHubAmqpClientThread extends Thread {
	private static final Logger log = LogManager.getLogger();
	private final String url;
	private final String queueName;
	private final Timeout timeout;
	private final String policyName;
	private final String accessKey;
	/**
	 * Not used to pick the partition; it is only copied into each AzureIotHubMessageContent so
	 * callers can tell partitions apart.
	 */
	private final long partition;
	/**
	 * Exclusive lower bound for the offsets to receive; Long.MIN_VALUE means no selector at all.
	 */
	private final long offset;
	private final Queue<AzureIotHubMessageContent> queue;
	/**
	 * Volatile because setAlive is called from another thread while run() polls this flag.
	 */
	private volatile boolean alive = true;

	public AzureIotHubAmqpClientThread(String url, String queueName, String policyName, String accessKey,
									   Timeout timeout, long offset, long partition,
									   Queue<AzureIotHubMessageContent> queue) {
		this.url = url;
		this.queueName = queueName;
		this.timeout = timeout;
		this.policyName = policyName;
		this.accessKey = accessKey;
		this.offset = offset;
		this.partition = partition;
		this.queue = queue;
	}

	@Override
	public void run() {
		MessageConsumer consumer = null;
		// The keys register the names "SBCF" and "QUEUE", which the lookups below rely on.
		Hashtable<String, String> hashtable = new Hashtable<>();
		hashtable.put("connectionfactory.SBCF",  url);
		hashtable.put("queue.QUEUE", queueName);
		hashtable.put("java.naming.factory.initial",
				"org.apache.qpid.jms.jndi.JmsInitialContextFactory");

		try {

			Context context = new InitialContext(hashtable);
			ConnectionFactory cf = (ConnectionFactory) context.lookup("SBCF");
			Destination queue = (Destination) context.lookup("QUEUE");

			// Create JMS Connection, automatically closable so put this in the try-resource block
			try (Connection connection = cf.createConnection(policyName, accessKey); Session session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE)) {
				connection.setExceptionListener(new AmqpExceptionListener());
				connection.start();

				if (offset != Long.MIN_VALUE) {
					// Example: offset 500 gives the selector "x-opt-offset > 500", so the message
					// at offset 500 itself is not delivered again.
					consumer = session.createConsumer(queue, String.format("x-opt-offset > %s", offset));
				} else {
					consumer = session.createConsumer(queue);
				}
				// Messages arrive on the JMS delivery thread, not this one. Acknowledgement
				// happens only after processMessage returns without an exception. A parse failure
				// is therefore logged but left unacknowledged.
				consumer.setMessageListener(message -> {
					try {
						processMessage(message);
						message.acknowledge();
					} catch (Exception e) {
						log.error("Error while processing amqp message {}", message, e);
					}
				});

				// The listener does all the work, so this loop only keeps the connection open,
				// checking every 100 ms.
				while (timeout.isTimeLeft() && alive) {
					ThreadUtils.checkInterrupted();
					ThreadUtils.sleep(100);
				}
			}
		} catch (Exception e) {
			ThreadUtils.checkInterrupted();
			log.error("Error starting connection with Azure IOT Hub %s", e);
		} finally {
			try {
				// The consumer is declared outside the try-with-resources, so it is closed here,
				// after the connection and session.
				if (consumer != null) consumer.close();
			} catch (JMSException e) {
				log.error("Failed to close all resources %s", e);
			}

		}

	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * Process message received from consumer
	 */
	private void processMessage(Message message) throws JMSException {
		// Messages that are not JmsMessage, or have no String offset annotation, add nothing to
		// the queue. They are still acknowledged by the listener.
		if (message instanceof JmsMessage) {
			JmsMessage amqpMessage = (JmsMessage) message;
			Object offset = amqpMessage.getFacade().getTracingAnnotation("x-opt-offset");
			String stringContent = "";
			if (offset instanceof String) {
				String stringOffset = (String) offset;
				if (message instanceof JmsTextMessage) {
					stringContent = message.getBody(String.class);
				}

				if (message instanceof JmsBytesMessage) {
					stringContent = new String(message.getBody(byte[].class), StandardCharsets.UTF_8);
				}

				// A non-numeric offset throws NumberFormatException before anything is queued.
				long longOffset = Long.parseLong(stringOffset);
				AzureIotHubMessageContent content = new AzureIotHubMessageContent(stringContent, longOffset, partition);
				queue.add(content);
			}
		}

	}

	// Implement a listener for exceptions raised while reading messages from the queue.
	private static class AmqpExceptionListener implements ExceptionListener {

		@Override
		public void onException(JMSException exception) {
			log.error("JMS error %s", exception);
		}
	}
}
