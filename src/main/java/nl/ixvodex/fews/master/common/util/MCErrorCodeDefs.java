/*
 * Defines string constants that identify error conditions, grouped by area. It also looks up the
 * message text for a key in the MCEventCode.messages properties resource that sits beside this
 * class. Each lookup loads that resource again from the start, and nothing is kept between calls.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class MCErrorCodeDefs {

  /**
   * Alerter codes. The values are literal strings, so code that matches on them must use the exact
   * text here; that text mixes the ERROR_ and ERR_ prefixes and does not always repeat the field
   * name.
   */
  public static final String ERR_MC_ALERTER_CONFIGURATION = "ERROR_MC_ALERTER_CONFIGURATION";
  public static final String ERR_MC_ALERTER_TASK_PROPERTIES_INVALID    = "ERROR_MC_ALERTER_TASK_PROPERTIES_INVALID";
  public static final String ERR_MC_ALERTER_ALERTS_SPECIFIED_INCORRECTLY = "ERROR_MC_ALERTER_ALERTS_SPECIFIED_INCORRECTLY";
  public static final String ERR_MC_ALERTER_ALERT_TYPE_UNRECOGNISED  = "ERROR_MC_ALERTER_ALERT_TYPE_UNRECOGNISED";
  public static final String ERR_MC_ALERTER_EMAIL_ALERT_INVALID      = "ERROR_MC_ALERTER_EMAIL_ALERT_INVALID";
  public static final String ERR_MC_ALERTER_EMAIL_FROMADDRESS_INVALID  = "ERROR_MC_ALERTER_EMAIL_FROMADDRESS_INVALID";
  public static final String ERR_MC_ALERTER_UNMARSHALLER             = "ERROR_MC_ALERTER_UNMARSHALLER";
  public static final String ERR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID   = "ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID";
  public static final String ERR_MC_ALERTER_EMAIL_SUBJECT_LINE_INVALID = "ERROR_MC_ALERTER_EMAIL_RECIPIENTS_INVALID";
  public static final String ERR_MC_ALERTER_EMAIL_CONFIGURATION_INVALID = "ERROR_MC_ALERTER_EMAIL_CONFIGURATION_INVALID";
  public static final String ERR_MC_ALERTER_NO_SMTP_USER               = "ERROR_MC_ALERTER_NO_SMTP_USER";
  public static final String ERR_MC_ALERTER_ATTACHMENTS_INVALID        = "ERROR_MC_ALERTER_ATTACHMENTS_INVALID";
  public static final String ERR_MC_ALERTER_REPORT_ATTACHMENT_TASK_RUN_ID = "ERROR_MC_ALERTER_REPORT_ATTACHMENT_TASK_RUN_ID";
  public static final String ERR_MC_ALERTER_LOG_SORT_ORDER_UNRECOGNISED  = "ERROR_MC_ALERTER_SORT_ORDER_UNRECOGNISED";
  public static final String ERR_MC_ALERTER_LOG_LEVEL_UNRECOGNISED       = "ERROR_MC_ALERTER_LOG_LEVEL_UNRECOGNISED";
  public static final String ERR_MC_ALERTER_MIME_BODYPART_INVALID      = "ERR_MC_ALERTER_MIME_BODYPART_INVALID";
  public static final String ERR_MC_ROW_MAPPER_QUERY_STRING_NOT_DEFINED = "ERR_MC_ROW_MAPPER_QUERY_STRING_NOT_DEFINED";
  public static final String ERR_CSV_EXPORT_OUTPUT = "ERR_CSV_EXPORT_OUTPUT";
  public static final String ERR_MC_ALERTER_NO_LATEST_APPROVED_REPORT_FOUND = "ERR_MC_ALERTER_NO_LATEST_APPROVED_REPORT_FOUND";
  public static final String ERR_MC_ALERTER_REPORT_CONTENTS_INVALID = "ERR_MC_ALERTER_REPORT_CONTENTS_INVALID";
  public static final String ERR_MC_ALERTER_REPORT_ATTACHMENT_FAILED = "ERR_MC_ALERTER_REPORT_ATTACHMENT_FAILED";

  public static final String ERR_MC_LOG_PROCESSOR_NO_LOG_CODE = "ERR_MC_LOG_PROCESSOR_NO_LOG_CODE";

  /**
   * Codes with the AI prefix, followed by the master-configuration and alerter-processing codes.
   */
  public static final String ERR_AI_AUTHENTICATOR_NOT_FOUND  = "ERR_AI_AUTHENTICATOR_NOT_FOUND";
  public static final String ERR_AI_XPATH_INVALID            = "ERR_AI_XPATH_INVALID";
  public static final String ERR_AI_AUTH_FACTORY_ERR         = "ERR_AI_AUTH_FACTORY_ERR";
  public static final String ERR_AI_ROLE_NAMES_NOT_FOUND     = "ERR_AI_ROLE_NAMES_NOT_FOUND";
  public static final String ERR_FEWS_MASTER_CONFIG_UNMARSHALLER = "ERR_FEWS_MASTER_CONFIG_UNMARSHALLER";
  public static final String ERR_FEWS_MASTER_CONFIG_INVALID = "ERR_FEWS_MASTER_CONFIG_INVALID";
  public static final String ERR_MC_ALERTER_PROCESSING_FAILURE  = "ERR_MC_ALERTER_PROCESSING_FAILURE";
  public static final String ERR_AI_CONFIGURATION = "ERR_AI_CONFIGURATION";

  private MCErrorCodeDefs() {
  }

  /**
   * Returns the message for theKey, or null when the key is absent. An IOException while reading
   * is ignored, which leaves the properties empty, so the result is null then too.
   */
  public static final String getErrorMessage(String theKey) {
    URL thePropsFile = MCErrorCodeDefs.class.getResource("MCEventCode.messages");
    Properties ERROR_MESSAGES = new Properties();
    // try-with-resources closes the stream whether or not load succeeds.
    try (InputStream theStream = thePropsFile.openStream()) {
      ERROR_MESSAGES.load(theStream);
    } catch (IOException e) {
    }
    return ERROR_MESSAGES.getProperty(theKey);

  }
}
