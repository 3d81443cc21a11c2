/*
 * Sends alert messages to an Azure Service Bus endpoint over HTTPS, authenticating each POST with
 * a Shared Access Signature token. processAlert first runs validate, then
 * sendMessageToAzureServiceBus. That method builds one token, valid for an hour, and reuses it and
 * a single HttpClient for every payload in the alert configuration. The token is an HMAC-SHA256
 * signature, made by getHMAC256 and encoded by getSASToken, over the URL-encoded resource URI and
 * the expiry time in epoch seconds. Sending stops at the first response that is not 201 Created.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.azureservicebus;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.ixvodex.fews.castor.AzureServiceBusAlertComplexType;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class AzureServiceBusAlertUtils {
    private static final Logger log = LogManager.getLogger();
    private AzureServiceBusAlertUtils() {;}

    /**
     * Builds one POST whose Authorization header carries the full SAS token string. The whole
     * request, including the response wait, is limited to one minute, on top of the client's
     * 30-second connect timeout.
     */
    static HttpRequest getServiceBusHttpRequest(String serviceBusEndpoint, String sasToken, String message, String contentType) {
        return HttpRequest.newBuilder()
                .uri(URI.create(serviceBusEndpoint))
                .timeout(Duration.ofMinutes(1))
                .header("Authorization", sasToken)
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(message))
                .build();
    }

    /**
     * The expiry is truncated to whole seconds, e.g. expiryMillis 7_200_999 gives "7200". The same
     * "URL-encoded URI, newline, expiry" string is signed, and the encoded URI is repeated as sr.
     * The Base64 signature is URL-encoded because it can contain '+', '/' and '='.
     */
    static String getSASToken(String resUri, String keyName, String key, long expiryMillis) {
        String expiry = Long.toString(expiryMillis / 1000);
        String stringToSign = URLEncoder.encode(resUri, StandardCharsets.UTF_8) + "\n" + expiry;
        String signature = getHMAC256(key, stringToSign);
        return "SharedAccessSignature sr=" + URLEncoder.encode(resUri, StandardCharsets.UTF_8) + "&sig="
                + URLEncoder.encode(signature, StandardCharsets.UTF_8) + "&se=" + expiry + "&skn=" + keyName;
    }

    /**
     * Returns the Base64 text of the HMAC-SHA256 of the UTF-8 input. If creating the Mac or
     * initialising it fails, the error is logged and null is returned.
     */
    private static String getHMAC256(String key, String input) {
        String sasKey = null;
        Mac sha256HMAC;
        try {
            sha256HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256HMAC.init(secretKey);
            Base64.Encoder encoder = Base64.getEncoder();
            sasKey = new String(
                    encoder.encode(sha256HMAC.doFinal(input.getBytes(StandardCharsets.UTF_8))));
        } catch (InvalidKeyException | IllegalStateException | NoSuchAlgorithmException e) {
            log.error("Error creating hash", e);
        }
        return sasKey;
    }
    private static void sendMessageToAzureServiceBus(AzureServiceBusAlertComplexType ica) throws Exception {

        // 3600 * 1000 is evaluated as an int (3,600,000) and then added to the long current time,
        // so no overflow occurs.
        long expiryMillis = System.currentTimeMillis() + 3600 * 1000; // Token valid for 1 hour
        String sasToken = getSASToken(ica.getServiceBusUrl(), ica.getSharedAccessPolicyKeyName() , ica.getSharedAccessPolicyKeyValue(), expiryMillis);
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
        // Payloads are sent one after another, in index order. When the count is zero, nothing is
        // posted.
        for (int i = 0; i < ica.getServiceBusMessagePayloadCount(); i++) {
            String serviceBusMessage = ica.getServiceBusMessagePayload(i);
            HttpResponse<String> response = client.send(
                    getServiceBusHttpRequest(ica.getServiceBusEndpoint(), sasToken, serviceBusMessage, ica.getServiceBusMessageContentType().toString()),
                    HttpResponse.BodyHandlers.ofString());
            // Only HTTP 201 counts as success; any other code, even 200, is logged and thrown.
            // Payloads already accepted stay sent, and the remaining payloads are skipped.
            if(response.statusCode()!= HttpURLConnection.HTTP_CREATED) {
                String errorMessage = "MC_ALERTER_AZURE_SERVICE_BUS.Error:Service Bus Status Code: " + response.statusCode() +  " and response: " + response.body();
                log.error(errorMessage);
                throw new Exception(errorMessage);
            }
        }
    }

    /**
     * Rejects the alert only when a payload template is configured but no concrete payloads are.
     * The full configuration is marshalled into the log so the bad setup can be found; if
     * marshalling fails, the stack trace is logged instead. Every other combination passes.
     */
    private static boolean validate(AzureServiceBusAlertComplexType ica) {
        if (ica.getServiceBusMessagePayloadTemplate() != null && ica.getServiceBusMessagePayloadCount() <= 0) {
            StringWriter writer = new StringWriter();
            try {
                ica.marshal(writer);
                log.error("Only serviceBusMessageTemplate defined in task properties and no serviceBusMessage, will not process alert: \n" + writer);
            } catch (MarshalException | ValidationException e1) {
                log.error("Only serviceBusMessageTemplate defined in task properties and no serviceBusMessage, will not process alert: \n" + "Unable to unmarshal serviceBusMessageTemplate: \n" + ExceptionUtils.getStackTrace(e1));
            }
            return false;
        }
        return true;
    }
    /**
     * Silently does nothing, apart from the error log, when validation fails. Send failures and
     * non-201 responses propagate to the caller as exceptions.
     */
    public static void processAlert(AzureServiceBusAlertComplexType ica) throws Exception {
        if (!validate(ica)) {
            return;
        }
        sendMessageToAzureServiceBus(ica);
    }

}
