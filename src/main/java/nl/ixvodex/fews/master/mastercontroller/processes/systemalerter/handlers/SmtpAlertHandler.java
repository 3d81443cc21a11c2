/*
 * Builds and sends an e-mail alert described by an EmailalertType. processAlert first resolves the
 * recipients. It then builds the SMTP session properties, which also sets the useAuth field, and
 * creates the MIME attachments from log entries and reports. Next it fills tags into the subject
 * line, and finally creates the session and sends the message. The steps must keep this order for
 * two reasons. createSession reads the useAuth value that getSessionProperties has just set. The
 * ATTACHMENT subject tag reads a "Subjectline" attachment and removes it from the list before that
 * list is sent. After sending, a summary of the message is logged at info level.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.handlers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import nl.ixvodex.fews.castor.AbstractattachmentType;
import nl.ixvodex.fews.castor.AttachmentsType;
import nl.ixvodex.fews.castor.ConfigurationType;
import nl.ixvodex.fews.castor.EmailalertType;
import nl.ixvodex.fews.castor.LogentriesattachmentType;
import nl.ixvodex.fews.castor.RecipientType;
import nl.ixvodex.fews.castor.RecipientsType;
import nl.ixvodex.fews.castor.ReportsattachmentType;
import nl.ixvodex.fews.castor.SmtpconfigurationType;
import nl.ixvodex.fews.castor.SubjectType;
import nl.ixvodex.fews.castor.SubjectlineType;
import nl.ixvodex.fews.castor.Tagtype;
import nl.ixvodex.fews.common.mc.Report;
import nl.ixvodex.fews.master.common.util.MCErrorCodeDefs;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common.LogentriesFileContentBuilder;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common.ReportAttachmentBuilder;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmtpAlertHandler
{ 

	/**
	 * The tag ids are matched against the configured substitution tags, and the same strings are
	 * then used as regular expressions to find the text that gets replaced in the subject line.
	 */
	private static final String SUBJECT_LINE_TAG_LOCALMCID = "MC_ID";
	private static final String SUBJECT_LINE_TAG_ATTACHMENT = "ATTACHMENT";
	private static final String SUBJECT_LINE_TAG_DATE = "DATE_TIME";
	/**
	 * The set of recognised tags; getSubjectLine skips any substitution tag whose id is not in
	 * this list.
	 */
	private static final ArrayList<String> SUBJECT_LINE_TAGS = new ArrayList<String>();
	private final ExtendedDataSource dataSource;
	private static final Logger log = LogManager.getLogger();
	/**
	 * Text that replaces the MC_ID tag in subject lines.
	 */
	private final String mcId;

	/**
	 * Set only by getSessionProperties when a password or passwordEnvironmentVariableKey is
	 * configured and read by createSession, so the session properties must be built before the
	 * session.
	 */
	private boolean useAuth = false;

	static {
		SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_ATTACHMENT);
		SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_DATE);
		SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_LOCALMCID);
	}
	
	public SmtpAlertHandler(ExtendedDataSource dataSource, String mcId) {
		this.dataSource = dataSource;
		this.mcId = mcId;
	}

	/**
	 * Exceptions from validation, address parsing or sending propagate to the caller, and nothing
	 * is sent in that case; a failing single attachment is only logged and left out.
	 */
	public void processAlert(EmailalertType emailalertType) throws IOException, MessagingException
	{
		final String body = emailalertType.getBody().getValue(); 
		Address[] recipients = getRecipients(emailalertType.getRecipients());
		Properties sessionProperties = getSessionProperties(emailalertType.getConfiguration());
		final ArrayList<MimeBodyPart> attachments = buildAttachments(emailalertType.getAttachments());
		final String subjectLine = getSubjectLine(emailalertType.getSubject(), attachments);
		
		// The attachments are converted to an array only after the subject line is built, so a
		// "Subjectline" attachment used by the ATTACHMENT tag is not included in the mail.
		sendMail(createSession(emailalertType, sessionProperties), recipients, subjectLine, body, attachments.toArray(new MimeBodyPart[attachments.size()])); 
	}
	
	/**
	 * With authentication on, a user must be configured or an IllegalStateException is thrown. A
	 * password environment variable key takes precedence over a configured password. If both are
	 * set, an error is logged and the environment value is still used.
	 */
	private Session createSession(EmailalertType emailalertType, Properties config) {
		if (useAuth) {
			SmtpconfigurationType smtp = emailalertType.getConfiguration().getSmtp();
			if (smtp.getUser() == null) {
				throw new IllegalStateException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_NO_SMTP_USER"));
			}
			final String smtpUser = smtp.getUser();
			String smtpPassword = smtp.getPassword();
			final String passwordEnvironmentVariableKey = smtp.getPasswordEnvironmentVariableKey();
			if(passwordEnvironmentVariableKey != null)
			{
				if(smtpPassword != null)
				log.error("Config.Error: smtpPassword and passwordEnvironmentVariableKey not allowed");
				smtpPassword = SystemUtils.getenv(passwordEnvironmentVariableKey);
			}
			// Anonymous classes can capture only effectively final locals, hence this copy of the
			// possibly reassigned password.
			final String smtpPassword1 = smtpPassword;
			return Session.getInstance(config, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(smtpUser, smtpPassword1);
				}});
		} else {
			return Session.getInstance(config);
		}
	}
	private static Address[] getRecipients(RecipientsType recipientsType) throws IOException
	{
		if(recipientsType == null || recipientsType.getRecipientCount() <= 0)
		{
			throw new UnsupportedOperationException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
		}
		ArrayBuilder<Address> recipients = Clasz.get(Address.class).newArrayBuilder();
		for(RecipientType recipientType: recipientsType.getRecipient())
		{
			for(String email: recipientType.getEmail().split(";"))
				try
				{
					recipients.add(new InternetAddress(email.trim()));
				}
				catch (AddressException e)
				{
					throw new IOException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"), e);
				}
		}
		return recipients.build();
	}

	/**
	 * Fills host, port and user, with port defaulting to "25" and user to a fixed name. It
	 * switches on SMTP authentication and sets useAuth when a password or a password environment
	 * variable key is configured. A missing configuration element is rejected.
	 */
	private Properties getSessionProperties(ConfigurationType configuration) throws IOException
	{ 
		Properties sessionProperties;
		if(configuration == null)
		{
			throw new UnsupportedOperationException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_CONFIGURATION_INVALID"));
		}
		sessionProperties = new Properties();
		SmtpconfigurationType smtp = configuration.getSmtp();
		sessionProperties.put("mail.smtp.host", smtp.getHost());
		sessionProperties.put("mail.smtp.port", smtp.getPort() != null ? smtp.getPort() : "25");
		sessionProperties.put("mail.smtp.user", smtp.getUser() != null ? smtp.getUser() : "FEWS MC System Alerter");
		if (log.isDebugEnabled()) {
			log.debug("Set SMTP session property mail.smtp.host to: " + sessionProperties.getProperty("mail.smtp.host"));
			log.debug("Set SMTP session property mail.smtp.port to: " + sessionProperties.getProperty("mail.smtp.port"));
			log.debug("Set SMTP session property mail.smtp.user to: " + sessionProperties.getProperty("mail.smtp.user"));
		}
		// Authentication is switched on by a configured password or passwordEnvironmentVariableKey.
		useAuth = false;
		// Because useAuth is reset just above, reusing this handler for an alert without a
		// password turns authentication back off.
		if (smtp.getPassword() != null || smtp.getPasswordEnvironmentVariableKey() != null) {
			if (log.isDebugEnabled())
				log.debug("Found non-null password for SMTP configuration, so using SMTP authentication.");
			sessionProperties.put("mail.smtp.auth", "true");
			useAuth = true;
		}
		String fromaddress = smtp.getFromaddress();
		// mail.from is set to the configured string only when it parses and its address part is
		// not empty; a string that does not parse fails the alert with an IOException.
		if(fromaddress != null)
		{
			try
			{
				final InternetAddress internetAddress = new InternetAddress(fromaddress);
				if(!internetAddress.getAddress().isEmpty())
				{
					sessionProperties.put("mail.from", fromaddress);
					if (log.isDebugEnabled())
						log.debug("Set SMTP session property mail.from to: " + sessionProperties.getProperty("mail.from"));
				}
			}
			catch (AddressException e)
			{
				throw new IOException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_FROMADDRESS_INVALID"), e);
			}
		}
		return sessionProperties;
	}
	 
	/**
	 * Get all email bodyparts (files/attachments)
	 */
	private ArrayList<MimeBodyPart> buildAttachments(AttachmentsType attachmentsType)
	{
		// A missing attachments element is rejected, while one with zero attachments gives an
		// empty list.
		if(attachmentsType == null)
		{
			throw new IllegalArgumentException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_ATTACHMENTS_INVALID"));
		}

		ArrayList<MimeBodyPart> attachments = new ArrayList<MimeBodyPart>();
		if(attachmentsType.getAttachmentCount() > 0)
		{ 
			for(AbstractattachmentType abstractattachment: attachmentsType.getAttachment()) 
			{
				if (log.isDebugEnabled())
					log.debug("Adding attachment of type: " + abstractattachment.getClass().getSimpleName());
				try {
					// Only log-entry and report attachments produce body parts; any other
					// attachment type is skipped silently.
					if(abstractattachment instanceof LogentriesattachmentType) { 
						// Log entries
						LogentriesattachmentType logentriesattachment = (LogentriesattachmentType)abstractattachment; 
						attachments.add( new LogentriesFileContentBuilder(dataSource, logentriesattachment).getMimeBodyPart());
					} else if(abstractattachment instanceof ReportsattachmentType) {
						// Attach last report(s)
						ReportsattachmentType reportsattachmentType = (ReportsattachmentType)abstractattachment; 
						ReportAttachmentBuilder builder = new ReportAttachmentBuilder(dataSource, reportsattachmentType);
						// With zip set, all reports go into one attachment; otherwise each report
						// gets its own attachment, so three reports give three attachments.
						if (reportsattachmentType.getZip()) {
							// Zip all reports in single attachment
							attachments.add(builder.getMimeBodyPart());
						} else {
							// Separate attachment per report
							for(final Report report: builder.getIncludedReportsFromDB()) {
								// The same builder is reused by narrowing its reports to just this
								// one before building each attachment.
								builder.setBuildReports(new Report[]{report});
								attachments.add(builder.getMimeBodyPart());
							}
						}
					}
				} catch (Exception e) {
					// Catching per attachment means one failing builder only drops its own
					// attachment, and the mail is still sent with the others.
					log.error("Error adding attachment " + abstractattachment.getClass().getSimpleName(), e);
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("Created " + attachments.size() + " attachments.");
		return attachments; 
	}
	
	/**
	 * Missing subject or subject-line content is rejected. Each recognised tag id found in the
	 * text is replaced, so "Alert MC_ID at DATE_TIME" with mcId "MC00" becomes "Alert MC00 at "
	 * followed by the GMT time stamp.
	 */
	private String getSubjectLine(SubjectType subjectType, ArrayList<MimeBodyPart> attachments)
	{ 
		if(subjectType == null) {
			throw new UnsupportedOperationException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
		}

		SubjectlineType subjectLineType = subjectType.getSubjectline();

		if (subjectLineType == null || subjectLineType.getContent() == null) {
			throw new UnsupportedOperationException(MCErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
		}

		String subjectLine = subjectLineType.getContent();

		for(Tagtype tag: subjectType.getSubstitutions().getTag()) 
		{
			final String tagId = tag.getTagid().toString();
			// Tags that are not recognised leave the subject text unchanged.
			int index = SUBJECT_LINE_TAGS.indexOf(tagId);
			if (index > -1) {
				String replacement = null;
				switch(tagId) {
					case SUBJECT_LINE_TAG_ATTACHMENT:
						// This may remove an attachment from the list, which changes what sendMail
						// later attaches.
						replacement = extractSubjectLineAddition(attachments);
						break;
					case SUBJECT_LINE_TAG_DATE:
						FastDateFormat dateTimeFormat =FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z", TimeZoneUtils.GMT, Locale.US, null);
						replacement = dateTimeFormat.format(System.currentTimeMillis());;
						break;
					case SUBJECT_LINE_TAG_LOCALMCID:
						replacement = mcId;
						break;
				}

				// Because every occurrence is replaced at once, a tag listed twice finds nothing
				// left to replace the second time.
				subjectLine = substitutetag(subjectLine, tagId, replacement);
			}
		} 
		return subjectLine;
	}

	/**
	 * If there is somehow an attachment "Subjectline", use its content in the subjectline. Remove this from the attachments.
	 */
	private static String extractSubjectLineAddition(ArrayList<MimeBodyPart> attachments)
	{
		String subjectlineAddition = "";
		MimeBodyPart subjectLineAttachment = null;
		for (MimeBodyPart mimeBodyPart : attachments)
		{
			try
			{
				if (mimeBodyPart.getFileName().startsWith("Subjectline"))
				{
					try (InputStream contentInputStream = mimeBodyPart.getDataHandler().getInputStream();
						 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(contentInputStream))) {
						subjectlineAddition = bufferedReader.readLine();
						log.info( "Adding: \"" + subjectlineAddition + "\" to subjectline");
						subjectLineAttachment = mimeBodyPart;
					} catch (IOException e) {throw new RuntimeException(e);}
					break;
				}
			}
			catch (MessagingException e)
			{
				throw new RuntimeException(e);
			}
		}
		// The match is removed only after the loop, so the list is not changed while it is being
		// iterated.
		if (subjectLineAttachment != null)
		{
			attachments.remove(subjectLineAttachment);
		}
		return subjectlineAddition;
	}
	
	/**
	 * @return String after replacing subjectLineTagId for replacement 
	 * */
	private static String substitutetag(String subjectLine, String subjectLineTagId,
			String replacement) {
		// replaceAll treats the tag id as a regular expression and replaces every occurrence; the
		// replacement is quoted so "$" and "\" in it are taken literally.
		subjectLine = subjectLine.replaceAll(subjectLineTagId, replacement == null ? "" : Matcher.quoteReplacement(replacement));
		return subjectLine;
	}

	/**
	 * Builds the MIME message with sender, recipients, subject, text body and attachments, and sends it
	 */
	private static void sendMail(Session session, Address[] to, String subjectLine, String messageBody, MimeBodyPart[] attachments) throws MessagingException {
		// Only a from address is derived here; if none is found, "nobody@localhost" is used as the
		// sender.
		MimeMessage mime = new MimeMessage(session);
		// Set (well-known) message headers
		Address[] froms = mime.getFrom();
		if ((froms == null) || (froms.length == 0)) {
			// The local address is derived from the session properties, which may include the
			// mail.from value set in getSessionProperties.
			InternetAddress addressObject = InternetAddress.getLocalAddress(session);
			if (addressObject == null) {
				// Fall back to a placeholder from address
				addressObject = new InternetAddress("nobody@localhost");
				if (log.isDebugEnabled()) {
					log.debug("From address is null, so set it to " + addressObject.getAddress());
				}
			}
			mime.setFrom(addressObject);
		}
		mime.setHeader("X-Mailer", "MCAlerterSMTPHandler");
		mime.setSentDate(new Date());

		// Set recipients, subject and body
		mime.setRecipients(Message.RecipientType.TO, to);
		mime.setSubject(subjectLine);
		
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		// A line separator is appended to the configured body before it becomes the first,
		// plain-text part.
		String messageBodyStr = messageBody + System.getProperty("line.separator");
		messageBodyPart.setText(messageBodyStr);
		MimeMultipart mp = new MimeMultipart();
		mp.addBodyPart(messageBodyPart);
		if (log.isDebugEnabled())
			log.debug("E-mail body part set to:\n" + messageBodyStr);
		
		// Add all attachments 
		for(MimeBodyPart part: attachments) 
		{
			// Attachments follow the text part in list order.
			mp.addBodyPart(part);
		}
		if (log.isDebugEnabled())
			log.debug("Added " + attachments.length + " to the message.");
		mime.setContent(mp);

		// Do send 
		if (log.isDebugEnabled())
			log.debug("About to send the message.");
		// A send failure throws MessagingException to processAlert's caller, and in that case the
		// summary below is not logged.
		Transport.send(mime);
		
		// What message was sent?
		try {
			// Failures while logging are caught, so a message that was already sent is not
			// reported to the caller as a failure.
			logMessageSent(mime);
		} catch (Exception e) {
			log.error("Error occurred while trying to log information on sent e-mail message. %s",e);
		}
	}

	/**
	 * Provides e-mail message info to info logging
	 */
	private static void logMessageSent(Message message) throws MessagingException {
		// Writes the from addresses, subject, recipients and sent date of the message as one info
		// entry.
		StringBuilder sb = new StringBuilder(100); 
		sb.append("Sent e-mail alert message with following details:\n");
		sb.append("From Address(es):\n");
		for(Address address: message.getFrom()) {
			sb.append("  " + address + "\n");
		}
		sb.append("Subject: ");
		sb.append(message.getSubject() + "\n");
		sb.append("Recipients:\n");
		for(Address address: message.getAllRecipients()) {
			sb.append("  " + address + "\n");
		}
		sb.append("Sent date (from message header): " + message.getSentDate());
		log.info(sb.toString());
	}

}
