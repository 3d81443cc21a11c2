/*
 * Sends one e-mail alert over SMTP from a configured EmailalertType. processAlert resolves the
 * recipients, builds JavaMail session properties and builds the attachments, in that order. It
 * then builds the subject line, creates the session and sends a multipart message with the body
 * first and the attachments after it. The order matters: getSessionProperties sets the useAuth
 * field that createSession reads. The subject's ATTACHMENT tag may also take text from an
 * attachment whose name starts with "Subjectline" and remove that attachment before the attachment
 * array is made. A failing attachment is logged and skipped, but missing recipients, configuration
 * or subject stop the alert with an exception.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.handlers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.activation.DataHandler;
import javax.mail.Address;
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
import nl.ixvodex.fews.master.common.util.McErrorCodeDefs;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common.LogentriesFileContentBuilder;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common.ReportAttachmentBuilder;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmtpAlertHandler {

    /**
     * Tag ids that getSubjectLine replaces; a configured tag whose id is not in this list leaves
     * its text in the subject unchanged.
     */
    private static final ArrayList<String> SUBJECT_LINE_TAGS;
    private static final String SUBJECT_LINE_TAG_ATTACHMENT = "ATTACHMENT";
    private static final String SUBJECT_LINE_TAG_DATE = "DATE_TIME";
    private static final String SUBJECT_LINE_TAG_LOCALMCID = "MC_ID";
    static{
        SUBJECT_LINE_TAGS = new ArrayList<String>();
        SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_ATTACHMENT);
        SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_DATE);
        SUBJECT_LINE_TAGS.add(SUBJECT_LINE_TAG_LOCALMCID);
    }

    private final ExtendedDataSource dataSource;
    private static final Logger log = LogManager.getLogger();
    private final String mcId;
    /**
     * Instance state shared between calls: set on each getSessionProperties call and read by the
     * following createSession call, so it reflects the most recent configuration processed by this
     * handler.
     */
    private  boolean  useAuth =false;

    public SmtpAlertHandler( ExtendedDataSource dataSource, String mcId) {
        this.dataSource = dataSource;
        this.mcId=mcId;
    }

    /**
     * Builds and sends the e-mail for the given alert over SMTP.
     */
    public void processAlert(EmailalertType alert) throws IOException, MessagingException {

        String body = alert.getBody().getValue();
        Address[] addresses = getRecipients(alert.getRecipients());
        Properties mailSessionProperties = getSessionProperties(alert.getConfiguration());
        // Attachments are built before the subject because an ATTACHMENT tag reads from this list
        // and may remove the "Subjectline" part from it.
        ArrayList<MimeBodyPart> reportParts = buildAttachments(alert.getAttachments());
        String subjectLine = getSubjectLine(alert.getSubject(), reportParts);

        Session session = createSession(alert, mailSessionProperties);

        // The array is made after getSubjectLine so that a removed "Subjectline" part is not sent
        // as an ordinary attachment.
        MimeBodyPart[] attachments = new MimeBodyPart[reportParts.size()];
        reportParts.toArray(attachments);

        sendMail(session, addresses, subjectLine, body, attachments);
    }

    private Session createSession(EmailalertType alert, Properties mailSessionProperties) {
        Session session;
        if (useAuth) {
            // need the system user/password so we can log on to the smtp server
            SmtpconfigurationType smtpConfiguration = alert.getConfiguration().getSmtp();
            // With authentication on, a user is required; a password without a user fails here
            // with IllegalStateException rather than at send time.
            if (smtpConfiguration.getUser() == null) {
                throw new IllegalStateException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_NO_SMTP_USER"));
            }

            final String user = smtpConfiguration.getUser();
            final String password = smtpConfiguration.getPassword();

            // The Authenticator hands back the user and password captured from the configuration
            // whenever the SMTP transport asks for credentials.
            session = Session.getInstance(mailSessionProperties, new javax.mail.Authenticator()  {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            });
        } else {
            session = Session.getInstance(mailSessionProperties);
        }
        return session;
    }

    private static Address[] getRecipients(RecipientsType recipients) throws IOException {
        Address[] addresses;
        // A null recipients element or a count of zero is rejected, since the message would have
        // no addressee.
        if (recipients != null && recipients.getRecipientCount() > 0) {
                addresses = new Address[recipients.getRecipientCount()];
            RecipientType[] configuredRecipients = recipients.getRecipient();   // get the list of recipients from the xml
            // Addresses are filled by position from the configured array, which is assumed to hold
            // the same number of entries as the recipient count used for sizing.
            for (int counter = 0; counter < configuredRecipients.length; counter++) {
                RecipientType recipient = configuredRecipients[counter];        // for each recipient in the list..
                try {
                    addresses[counter] = new InternetAddress(recipient.getEmail());
                } catch (AddressException ex) {
                    // The first unparsable address aborts the whole alert, wrapped as IOException
                    // with the original AddressException as cause.
                    throw new IOException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"), ex);
                }
            }
        } else {
            // throw exception - an email without recipients is useless!
            throw new UnsupportedOperationException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
        }
        return addresses;
    }

    private Properties getSessionProperties(ConfigurationType config) throws IOException {
        if (config != null) {
            Properties mailSessionProperties = new Properties();
            SmtpconfigurationType smtpConfiguration = config.getSmtp();
            mailSessionProperties.put("mail.smtp.host", smtpConfiguration.getHost());

            // Port defaults to "25" and the SMTP user to a fixed label when the configuration
            // leaves them out.
            mailSessionProperties.put("mail.smtp.port", smtpConfiguration.getPort() != null ? smtpConfiguration.getPort() : "25");
            mailSessionProperties.put("mail.smtp.user", smtpConfiguration.getUser() != null ? smtpConfiguration.getUser() : "FEWS MC System Alerter");
            if (log.isDebugEnabled()) {
                log.debug("Set SMTP session property mail.smtp.host to: " + mailSessionProperties.getProperty("mail.smtp.host"));
                log.debug("Set SMTP session property mail.smtp.port to: " + mailSessionProperties.getProperty("mail.smtp.port"));
                log.debug("Set SMTP session property mail.smtp.user to: " + mailSessionProperties.getProperty("mail.smtp.user"));
            }
            // Reset on every call so that an earlier configuration with a password does not leave
            // authentication on for one without.
            useAuth = false;
            // Any non-null password, even an empty one, turns on SMTP authentication.
            if (smtpConfiguration.getPassword() != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Found non-null password for SMTP configuration, so using SMTP authentication.");
                }
                mailSessionProperties.put("mail.smtp.auth", "true");
                useAuth = true;
            }
            String fromAddress = smtpConfiguration.getFromaddress();   //attempt to get the optional address configuration
            if (fromAddress != null ) {
                try { //an invalid from address is reported as an error
                    InternetAddress address = new InternetAddress(fromAddress);

                    // An address that parses but has an empty address part is not set, so the
                    // session gets no mail.from.
                    if (!address.getAddress().isEmpty()) {
                        mailSessionProperties.put("mail.from", fromAddress);
                        if (log.isDebugEnabled()) {
                            log.debug("Set SMTP session property mail.from to: " + mailSessionProperties.getProperty("mail.from"));
                        }
                    }
                } catch (AddressException exception) {
                    throw new IOException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_FROMADDRESS_INVALID"), exception);
                }
            }

            return mailSessionProperties;
        } else {
            throw new UnsupportedOperationException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_CONFIGURATION_INVALID"));
        }
    }

    private ArrayList<MimeBodyPart> buildAttachments(AttachmentsType attachments) {
        if (attachments == null) {
            throw new IllegalArgumentException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_ATTACHMENTS_INVALID"));
        }

        ArrayList<MimeBodyPart> attachmentList = new ArrayList<MimeBodyPart>();
        if (attachments.getAttachmentCount() > 0){  //at least one attachment configured
            // Each attachment is handled on its own, and spec types other than log entries and
            // reports add no part.
            for (AbstractattachmentType type : attachments.getAttachment()) {
                if (log.isDebugEnabled()) {
                    log.debug("Adding attachment of type: " + type.getClass().getSimpleName());
                }
                try {
                    if (type instanceof LogentriesattachmentType) {
                        LogentriesattachmentType logentriesattachmentSpec = (LogentriesattachmentType) type;
                        MimeBodyPart mimeBodyPart = new LogentriesFileContentBuilder(dataSource, logentriesattachmentSpec).getMimeBodyPart();
                        attachmentList.add(mimeBodyPart);
                    } else if (type instanceof ReportsattachmentType) {
                        ReportsattachmentType reportAttachementSpec = (ReportsattachmentType) type;
                        ReportAttachmentBuilder builder = new ReportAttachmentBuilder(dataSource, reportAttachementSpec);
                        // Zipped reports yield a single part; otherwise the same builder is reused
                        // with one report at a time, producing one part per report read from the
                        // database.
                        if (reportAttachementSpec.getZip()==true) {
                                MimeBodyPart mimeBodyPart = builder.getMimeBodyPart();
                                attachmentList.add(mimeBodyPart);
                        } else {
                            // when false then add one MimeBodyPart per report....
                            for (Report report : builder.getIncludedReportsFromDB()) {
                                builder.setBuildReports(new Report[]{report});
                                MimeBodyPart mimeBodyPart = builder.getMimeBodyPart();
                                attachmentList.add(mimeBodyPart);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Failures are logged and the attachment is skipped, so the mail is still sent
                    // with whatever parts were built.
                    log.error("Error adding attachment " + type.getClass().getSimpleName(), ex);
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Created " + attachmentList.size() + " attachments.");
        }
        return attachmentList;
    }

    private String getSubjectLine(SubjectType subject,ArrayList<MimeBodyPart> mimeBodyPartList) {
        String resultSubjectLIne =null;
        if (subject != null) {
            SubjectlineType subjectLine = subject.getSubjectline();
            String value = null;
            // A missing subject or subject line content stops the alert, since a mail without a
            // subject is not sent.
            if (subjectLine != null && subjectLine.getContent() != null){  // load string fields, throw a exception when the values were empty, it does not make sense to send an email without subject.
                String content = subjectLine.getContent();
                Tagtype tags[]  = subject.getSubstitutions().getTag();

                // Example: content "Alert from MC_ID" with an MC_ID tag and mcId "mc1" becomes
                // "Alert from mc1"; every occurrence of the tag id in the content is replaced.
                for (Tagtype tag : tags){
                    String tagid= tag.getTagid().toString();

                    if (SUBJECT_LINE_TAGS.contains(tagid)) {  // if the name of the tagid is in the set then...
                        switch (tagid) {
                            case SUBJECT_LINE_TAG_DATE:
                                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format( new Date());
                                break;
                            case SUBJECT_LINE_TAG_LOCALMCID:
                                value = mcId;
                                break;
                            case SUBJECT_LINE_TAG_ATTACHMENT:
                                // used for the insert of text from a attachement.
                                value = extractSubjectLineAddition(mimeBodyPartList);
                        }
                        // For ATTACHMENT, the first call replaces every occurrence and removes the
                        // source part; a repeated ATTACHMENT tag then gets an empty string but
                        // finds nothing left to replace.
                        content = substitutetag(content, tagid, value);
                    }
                }
                resultSubjectLIne =content;
            }else{
                throw new UnsupportedOperationException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
            }
        }else{
            throw new UnsupportedOperationException(McErrorCodeDefs.getErrorMessage("ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID"));
        }
        return  resultSubjectLIne;
    }

    /**
     * Fetch  First line of msg  text from a attachement for use in the subject line
     */

    private static String extractSubjectLineAddition(ArrayList<MimeBodyPart> mimeBodyPartList) {
        // fetch first line of msg  text from a attachement for use in the subject line
        String line="";
        // Only the first part whose filename starts with "Subjectline" is used; if none matches,
        // the method returns the empty string and the list is unchanged.
        MimeBodyPart mbpToRemove =null;
        for (MimeBodyPart   mbp :mimeBodyPartList){
            // check for the subjectline attachement
            try {
                String filename = mbp.getFileName();
                if (filename.startsWith("Subjectline")) {
                    DataHandler dh = mbp.getDataHandler();
                    try (InputStream is = dh.getInputStream();
                         BufferedReader br = new BufferedReader(new InputStreamReader(is))){
                        // Only the first line is read, decoded with the platform default charset;
                        // empty content gives null, which substitutetag replaces with an empty
                        // string.
                        line= br.readLine();
                        log.info("Adding: \"" + line + "\" to subjectline");
                        mbpToRemove = mbp; //not possible to remove item from list when looping over it.
                    } catch (IOException e) {
                        // Checked read and MIME errors are rethrown unchecked, so unlike
                        // attachment building they abort processAlert.
                        throw new RuntimeException(e);
                    }
                    break;
                }
            } catch (MessagingException e) {
                throw new RuntimeException(e);
            }
        }

        if(mbpToRemove !=null){
            // Removal happens after the loop because removing from an ArrayList while iterating it
            // with for-each throws ConcurrentModificationException.
            mimeBodyPartList.remove(mbpToRemove); // remove the file so it is not sent as a 'normal' attachement
        }
        return line;
    }

    /**
     * Poor man substitution of tags
     */
    private static String substitutetag(String content, String tag, String value) {
        // the value is inserted literally, not as a regex replacement
        return content.replaceAll(tag, value == null ? "" : Matcher.quoteReplacement(value));
    }

    private static void sendMail(Session session, Address[] addresses, String subject, String body, MimeBodyPart[] attachments) throws MessagingException {
        MimeMessage e_msg = new MimeMessage(session);
        // A new message has no From header yet, so this is normally empty and the sender is taken
        // from the session below.
        Address[] from = e_msg.getFrom();

        if (from == null || from.length == 0){ //no from set in message
            // InternetAddress.getLocalAddress uses the session's mail.from when
            // getSessionProperties set it; when no address can be found it returns null, and the
            // fixed fallback is used.
            InternetAddress fromInternetAddress = InternetAddress.getLocalAddress(session);
            if (fromInternetAddress==null){
                fromInternetAddress = new InternetAddress("nobody@localhost");
                if (log.isDebugEnabled()) {
                    log.debug("From address is null, so set it to " + fromInternetAddress.getAddress());
                }
            }
            e_msg.setFrom(fromInternetAddress);
        }

        // - optional - specifies the application that sourced the e-mail.
        e_msg.setHeader("X-Mailer", "MCAlerterSMTPHandler");
        e_msg.setSentDate(new Date());

        e_msg.setRecipients(Message.RecipientType.TO, addresses);
        e_msg.setSubject(subject);
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // A trailing line separator is added to the body text before it becomes the first part of
        // the multipart.
        body += System.getProperty("line.separator");
        messageBodyPart.setText(body);
        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);
        if (log.isDebugEnabled()) {
            log.debug("E-mail body part set to:\n" + body);
        }

        // Attachments follow the body part in the order built, with any "Subjectline" part already
        // removed.
        for (MimeBodyPart bodyPart : attachments) {
            multipart.addBodyPart(bodyPart);
        }
        if (log.isDebugEnabled()) {
            log.debug("Added " + attachments.length + " to the message.");
        }
        e_msg.setContent(multipart);

        if (log.isDebugEnabled()) {
            log.debug("About to send the message.");
        }
        // A send failure throws MessagingException to the caller; only the logging after a
        // successful send is guarded.
        Transport.send(e_msg);

        try {
            // Errors while logging are caught so that a message already sent is not reported to
            // the caller as a failure.
            logMessageSent(e_msg);
        } catch (Exception exception) {
            log.error("Error occurred while trying to log information on sent e-mail message.", exception);
        }

    }

    private static void logMessageSent(Message msg) throws MessagingException {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Sent e-mail alert message with following details:\n");

        logBuilder.append("From Address(es):\n");
        // After setFrom in sendMail, the From header is set, so this array is present when called
        // from there.
        Address[] fromAddresses = msg.getFrom();
        for (Address fromAddress : fromAddresses) {
            logBuilder.append("  " + fromAddress + "\n");
        }

        logBuilder.append("Subject: ");
        logBuilder.append(msg.getSubject() + "\n");

        logBuilder.append("Recipients:\n");
        Address[] recipients = msg.getAllRecipients();
        for (Address recipient : recipients) {
            logBuilder.append("  " + recipient + "\n");
        }

        logBuilder.append("Sent date (from message header): " + msg.getSentDate());

        log.info(logBuilder.toString());
    }

}
