/*
 * Sends text messages and image files to one chat through the Telegram Bot API, using a new HTTP
 * client and multipart POST for each call. Both send methods start from getMultipartEntityBuilder
 * for the UTF-8 charset and the chat_id field. They log transport failures instead of throwing
 * them, and pass the response body, or null, to checkResult, which decides success from the JSON
 * "ok" flag.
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

public class TelegramReport
{
	private static final Logger log = LogManager.getLogger();
	private static final String API_URL = "https://api.telegram.org";

	private final String token;
	private final long chatId;

	/**
	 * Rejecting a null or short token and a zero chat id here means every instance can build a
	 * request URL and chat_id field.
	 */
	public TelegramReport(final String token, final long chatId)
	{
		if (token == null || token.length() < 7)
			throw new RuntimeException("Provided telegram bot token is invalid");
		if (chatId == 0)
			throw new RuntimeException("Provided telegram chat_id is invalid: " + chatId);
		this.token = token;
		this.chatId = chatId;
	}

	/**
	 * With parse_mode HTML, Telegram reads the text as its HTML markup subset. Returns false when
	 * no response arrived.
	 */
	public boolean sendMessage(final String message) throws IOException
	{
		String responseBody = null;
		try (CloseableHttpClient httpClient = HttpClients.createDefault())
		{
			// The bot token is part of the request path.
			final HttpPost post = new HttpPost(API_URL + "/bot" + token + "/sendMessage");
			final MultipartEntityBuilder multipartEntityBuilder = getMultipartEntityBuilder();
			multipartEntityBuilder.addTextBody("text", message, ContentType.TEXT_PLAIN);
			multipartEntityBuilder.addTextBody("parse_mode", "HTML", ContentType.TEXT_PLAIN);
			post.setEntity(multipartEntityBuilder.build());
			try (CloseableHttpResponse response = httpClient.execute(post))
			{
				responseBody = EntityUtils.toString(response.getEntity());
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return checkResult(responseBody);
	}

	public boolean sendPhoto(final File img, final String caption) throws IOException
	{
		String responseBody = null;
		// A null caption is sent as an empty caption field.
		final String cap = caption != null ? caption : "";
		try (CloseableHttpClient httpClient = HttpClients.createDefault())
		{
			final HttpPost post = new HttpPost(API_URL + "/bot" + token + "/sendPhoto");
			final MultipartEntityBuilder multipartEntityBuilder = getMultipartEntityBuilder();
			multipartEntityBuilder.addTextBody("caption", cap, ContentType.TEXT_PLAIN);
			// The stream has to stay open until execute has returned, because the request body is
			// read from it while the request is sent.
			try (FileInputStream in = new FileInputStream(img))
			{
				multipartEntityBuilder.addBinaryBody("photo", in, ContentType.APPLICATION_OCTET_STREAM, img.getName());
				post.setEntity(multipartEntityBuilder.build());
				try (CloseableHttpResponse response = httpClient.execute(post))
				{
					responseBody = EntityUtils.toString(response.getEntity());
				}
			}
		}
		catch (Exception ex)
		{
			log.error("ReportExport.TelegramReport error : %s", ExceptionUtils.getMessage(ex));
		}
		return checkResult(responseBody);
	}

	private MultipartEntityBuilder getMultipartEntityBuilder()
	{
		final MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.setCharset(StandardCharsets.UTF_8);
		multipartEntityBuilder.addTextBody("chat_id", Long.toString(chatId), ContentType.TEXT_PLAIN);
		return multipartEntityBuilder;
	}

	/**
	 * Returns true only when the JSON has "ok" set to true; otherwise it logs the returned
	 * description, if there is one. A body that is not JSON makes Jackson throw an IOException,
	 * which reaches the caller.
	 */
	private static boolean checkResult(final String responseBody) throws IOException
	{
		if (responseBody == null)
		{
			return false;
		}
		final ObjectMapper mapper = new ObjectMapper();
		final JsonNode tree = mapper.readTree(responseBody);
		final JsonNode ok = tree.get("ok");
		if (ok != null && ok.asBoolean())
		{
			return true;
		}
		String description = "Telegram bot sendPhoto failed";
		final JsonNode node = tree.get("description");
		if (node != null)
		{
			description = description + " - " + node.asText();
		}
		log.error(description);
		return false;
	}
}
