/*
 * Posts report text or images to one Telegram chat through the Bot HTTP API and reports whether
 * Telegram accepted each post. The token and chat id are fixed when the object is built. Each send
 * creates a fresh HTTP client and a UTF-8 multipart body that already carries the chat id. It then
 * adds its own fields, posts the body and hands the raw response text to checkResult. Transport
 * and read failures are logged, not thrown, so they leave the response null and the call returns
 * false. Only a response that is not valid JSON reaches the caller, as an IOException from the
 * JSON parser.
 */
package nl.ixvodex.fews.system.plugin.report.reportExport;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TelegramReport {
    private static final Logger log = LogManager.getLogger();

    private static final String API_URL = "https://api.telegram.org";
    private final String token;
    private final long chatId;

    public TelegramReport(String token, long chatId) {
        // Rejects a null token, a token shorter than seven characters and a chat id of zero.
        // Negative chat ids pass, so zero is the only chat id treated as unset.
        if (token == null || token.length() < 7) {
            throw new RuntimeException("Provided telegram bot token is invalid");
        } else if (chatId == 0) {
            throw new RuntimeException("Provided telegram chat_id is invalid: 0");
        }
        this.token = token;
        this.chatId = chatId;
    }

    /**
     * Send a text message to the channel through the Telegram Bot
     *
     * @param text The text to send
     * @return boolean An indication whether the call was successful
     */
    public boolean sendMessage(String text) throws IOException {
        String responseText = null;
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            // The token goes into the URL path, as the Bot API expects, giving a path of the form
            // /bot<token>/sendMessage.
            HttpPost httpPost = new HttpPost(API_URL + "/bot" + token + "/sendMessage");
            MultipartEntityBuilder builder = getMultipartEntityBuilder();
            builder.addTextBody("text", text, ContentType.TEXT_PLAIN);
            // With HTML parse mode Telegram reads tags inside the text, so literal angle brackets
            // and ampersands in callers' text must already be escaped.
            builder.addTextBody("parse_mode", "HTML", ContentType.TEXT_PLAIN);
            httpPost.setEntity(builder.build());
            // Any exception from here on leaves responseText null, and checkResult turns that into
            // false.
            try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
                responseText = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return checkResult(responseText);
    }

    /**
     * Send a photo to the channel through the Telegram Bot
     *
     * @param file    The image file to send
     * @param caption The text to add as a caption to the image
     * @return boolean An indication whether the call was successful
     */
    public boolean sendPhoto(File file, String caption) throws IOException {
        String responseText = null;
        // A null caption is sent as an empty caption field; the field is never left out.
        String captionString = caption != null ? caption : "";
        // The file stream is a try resource, so it is closed after the request whether or not the
        // request succeeded. A missing file throws inside this try, is logged, and the method
        // returns false.
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             FileInputStream photoStream = new FileInputStream(file)) {
            HttpPost httpPost = new HttpPost(API_URL + "/bot" + token + "/sendPhoto");
            MultipartEntityBuilder builder = getMultipartEntityBuilder();
            builder.addTextBody("caption", captionString, ContentType.TEXT_PLAIN);

            //Send file
            builder.addBinaryBody("photo", photoStream,
                    ContentType.APPLICATION_OCTET_STREAM,
                    file.getName());

            httpPost.setEntity(builder.build());
            try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
                responseText = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                log.error("ReportExport.TelegramReport error :" + ExceptionUtils.getMessage(e));
            }
        } catch (Exception e) {
            log.error("ReportExport.TelegramReport error :" + ExceptionUtils.getMessage(e));
        }
        return checkResult(responseText);
    }

    /**
     * Both send methods start their body here, so the UTF-8 charset and the chat_id field are
     * common to every request.
     */
    private MultipartEntityBuilder getMultipartEntityBuilder() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(StandardCharsets.UTF_8);
        builder.addTextBody("chat_id", Long.toString(chatId),ContentType.TEXT_PLAIN);
        return builder;
    }

    /**
     * Returns true only when the JSON has an ok field that reads as true. Otherwise it logs
     * Telegram's description, when present, and returns false. A null json means no response was
     * read and gives false without logging here.
     */
    private static boolean checkResult(String json) throws IOException {
        if (json == null) {
            return false;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(json);
        JsonNode ok = rootNode.get("ok");
        if (ok != null && ok.asBoolean()){
            return true;
        }

        String errorMessage = "Telegram bot sendPhoto failed";
        JsonNode errorDescription = rootNode.get("description");
        if (errorDescription != null){
            errorMessage += " - " + errorDescription.asText();
        }
        log.error(errorMessage);
        return false;

    }
}
