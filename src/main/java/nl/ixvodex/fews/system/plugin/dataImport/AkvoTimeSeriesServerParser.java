package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports Akvo Flow survey data: site name and coordinates come from the registration form, values
 * from monitoring form instances, giving one series per location and parameter.
 */
public class AkvoTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PropertiesConsumer, PeriodConsumer, BackupServerUrlConsumer {

	FastDateFormat fastDateFormat = null;
    private static final Logger log = LogManager.getLogger();

    /**
     * Milliseconds, 30 * 1000 = 30 seconds; being static, setConnectionTimeout changes it for
     * every instance of this parser.
     */
    private static long connectionTimeOut = 30 * 1000;

    private Period period = null;

	static final String SITE_REGISTRATION_SURVEY_ID = "siteRegistrationSurveyId";
	static final String SITE_MONITORING_SURVEY_ID = "siteMonitoringSurveyId";
	static final String SITE_SURVEY_ID = "siteSurveyId";
	public static final String OPEN_ID_CONNECT_URL = "openIdConnectUrl";

	private Properties properties = null;
	private Map<JsonNode, String[]> questionsMap = new HashMap<JsonNode, String[]>();

	public AkvoTimeSeriesServerParser() {
		period = null;
	}

	@Override
	public void parse(URL url, String username, String password, TimeSeriesContentHandler handler) throws Exception {
		// Must be set before parsing because monitoring submission dates are read with it; the
		// literal 'Z' carries no offset, so GMT is applied.
		fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);
		// Requires setProperties and setPeriod to have been called first; the monitoring request
		// uses the period's start and end.
		parseJsonStream(handler, url, AkvoFlowApi.getApiAccess(username, password, properties.getString(OPEN_ID_CONNECT_URL)), period);
	}

	private void parseJsonStream(TimeSeriesContentHandler handler, URL url, String accessToken, Period period)
			throws IOException, NoSuchAlgorithmException, InvalidKeyException, ParseException {

		// A failed request or unreadable reply gives null, and then nothing is imported.
		JsonNode jsonResponseFromFlow = AkvoFlowApi.getJsonResponseFromFlow(url + "/surveys/" + properties.getString(SITE_SURVEY_ID), accessToken);
		if (jsonResponseFromFlow == null) return;

		// All questions of the survey are stored in map questionsMap along with their names and their type
		questionsMap = createQuestionsMap(jsonResponseFromFlow);

		String urlStr = url.toString();
		
		// Registration instances are fetched before monitoring ones because monitoring values look
		// up their site coordinates by identifier.
		List <FormInstance> registrationData = parseRegistrationForm(urlStr, accessToken);
		
		// for faster lookup replace list with map
		Map <String, FormInstance> formInstanceMap = new HashMap<String, FormInstance>();
		// When two registration instances share an identifier, the later one wins.
		for(FormInstance formInstance:registrationData)
			formInstanceMap.put(formInstance.surveyedLocaleIdentifier, formInstance);
			
		parseMonitoringSurvey(urlStr, accessToken,handler,formInstanceMap, period);
			
	}

	/*
	 * Create a map of all questions in the survey forms
	 */
	private static Map<JsonNode, String[]> createQuestionsMap(JsonNode jsonResponseFromFlow) {
		// Create a map from each question id to its name and type
		Map<JsonNode, String[]> questionsMap = new LinkedHashMap<JsonNode, String[]>();

		// The survey reply must contain a forms array.
		int formSize = jsonResponseFromFlow.get("forms").size();

		for (int i = 0; i < formSize; i++) {
			// Each form must carry a questionGroups array and each group a questions array,
			// otherwise the cast throws.
			ArrayNode questionGroupAN = (ArrayNode) jsonResponseFromFlow.path("forms").get(i).path("questionGroups");
			
			for (int j = 0; j < questionGroupAN.size(); j++) {
				ArrayNode questionAN = (ArrayNode) questionGroupAN.get(j).path("questions");

				for (int k = 0; k < questionAN.size(); k++) {
					// Keyed by the id node, compared by value; a repeated id keeps its first
					// position in the map but takes the last name and type.
					questionsMap.put(questionAN.get(k).get("id"), new String[] {
							questionAN.get(k).get("name").asText(),
							questionAN.get(k).get("type").asText() });
				} 
			}
		}

		return questionsMap;
	}

	private List<FormInstance> parseRegistrationForm(String url, String accessToken) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
	    // base URL to be used for all subsequent parsing
		String urlRegistration = url + "/form_instances?survey_id=" 
						 + properties.getString(SITE_SURVEY_ID)
						 + "&form_id=" + properties.getString(SITE_REGISTRATION_SURVEY_ID);
		List<FormInstance> registrationList = getAllFormInstances(urlRegistration, accessToken);

		// question ids of the site name and the geolocation
		JsonNode identifierName = null;
		JsonNode watchNode = null;

		// When several questions share one of these names, the last one in survey order is used.
		for(JsonNode q:questionsMap.keySet()) {
			
			// questionsMap entry: key -> question field id values -> { question name, question type }
			String[] nameType = questionsMap.get(q);
			if(nameType[0].equals("Name site")) {
				identifierName = q;
			}
			if(nameType[0].equals("Geolocation")) {
				watchNode = q;
			}
		}

		for (FormInstance fi:registrationList){
		
			// Name site from registration form
			if(identifierName != null)
			{
				// findValue searches the whole response tree for a field named by the question id
				// and returns the first match at any depth.
				JsonNode node = fi.responses.findValue(identifierName.asText());
				if (node != null) {
					fi.name =node.asText();
				}
			}
			
			// Extract geolocation from registration survey
			if(watchNode != null)
			{
				JsonNode node = fi.responses.findValue(watchNode.asText());
				if(node!=null) {
					// The geolocation answer must have lat and long fields; they stay text until a
					// geometry is built.
					fi.lat=	node.get("lat").asText();
					fi.lon= node.get("long").asText();
				}
			}

		}
		for (FormInstance fi:registrationList){
		log.info("Registration Survey Name: '" + fi.name + "' id: '" + fi.surveyedLocaleIdentifier + "' Lat: '" + fi.lat + "' Lon: '" + fi.lon + "'");
		}
		return registrationList;
	}

	/**
	 * Emits one value per free text answer and per Caddisfly result of each monitoring instance;
	 * option answers become qualifiers shared by all values of that instance.
	 */
	private void parseMonitoringSurvey(String url, String accessToken, TimeSeriesContentHandler handler,Map<String,FormInstance> registrationMap, Period period)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, ParseException {
		// base URL to be used for all subsequent parsing

		String urlMonitoring = url
				+ "/form_instances?survey_id=" + properties.getString(SITE_SURVEY_ID)
				+ "&form_id=" + properties.getString(SITE_MONITORING_SURVEY_ID);

		// all subsequent data is from the monitoring survey period.start to period.end
        List<FormInstance> monitoringList = getAllFormInstances(urlMonitoring + "&beginDate=" + period.getStartTime() + "&endDate=" + period.getEndTime(), accessToken);
		// Monitoring Survey JsonNode
		for (FormInstance fi:monitoringList)
		{
			// create a map of TimeSeries -> value time
			Map<String,String> timeValuesMap=new LinkedHashMap<String,String>();
			// Same keys as timeValuesMap, holding the submission time in epoch milliseconds.
			Map<String,Long> timeValuesTime=new LinkedHashMap<String,Long>();

			// qualifier builder if option of choice questions
			final ArrayBuilder<String> qualifiers = Clasz.strings.newArrayBuilder();


			String surveyedLocaleIdentifier = fi.surveyedLocaleIdentifier;

			// Null when the site has no registration instance; then no geometry is set for its
			// values.
			FormInstance reg=registrationMap.get(surveyedLocaleIdentifier);

			for (JsonNode q:questionsMap.keySet()) {
				// String QuestionName and String QuestionType (options, free text, Caddisfly)
				String[] questionNameType = questionsMap.get(q);
				//	JsonNode of the questions of interest in the Monitoring Survey
				JsonNode monitoringJsonNode = fi.responses.findValue(q.asText());
				// Questions without an answer in this instance are skipped.
				if (monitoringJsonNode == null) continue;

				if ("FREE_TEXT".equals(questionNameType[1])) {
					// free text answer as value
					timeValuesMap.put(questionNameType[0], monitoringJsonNode.asText());
					// add corresponding submission date for free text answers
					String surveyedDate = fi.submissionDate;
					timeValuesTime.put(questionNameType[0],fastDateFormat.parseToMillis(surveyedDate));
				}
				
				// For example, question "Colour" with options "Red" and "Blue" chosen gives
				// qualifier "Colour_Red|Blue".
				if ("OPTION".equals(questionNameType[1])) {
					// multiple answers as qualifier
					qualifiers.add(questionNameType[0] + "_" + handleOptionQuestionAnswer(monitoringJsonNode));
				}

				// A Caddisfly answer must contain a result array; each entry becomes its own
				// parameter named by the test.
				if ("CADDISFLY".equals(questionNameType[1])) {
					// get all caddisfly tests and values
					JsonNode resultArray = monitoringJsonNode.findValue("result");
					for(int i=0; i< resultArray.size(); i++)
					{
						String paramName=resultArray.get(i).get("name").asText();
						String paramValue=resultArray.get(i).get("value").asText();
						// Keyed by name, so a later test or free text question with the same name
						// overwrites the earlier value.
						timeValuesMap.put(paramName, paramValue);
						timeValuesTime.put(paramName,fastDateFormat.parseToMillis(fi.submissionDate));
					}
				}
			}

			// Insertion order of the maps decides the order in which series are emitted.
			for(Map.Entry<String,String> valueEntry:timeValuesMap.entrySet())
			{
				// Create TimeSeriesHeader
				final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
				
				if(reg!=null && reg.lat!=null && reg.lon!=null) {
					handler.setGeometry(new PointGeometry(determineGeometry(handler, reg.lat, reg.lon)));
				}
				header.setLocationId(surveyedLocaleIdentifier);
				header.setParameterId(valueEntry.getKey());

				// add the qualifiers built
				header.setQualifierIds(qualifiers.build());

				handler.setTimeSeriesHeader(header);
				// '.' is the decimal separator of the text value.
				handler.setValue('.', valueEntry.getValue());
				// set time for each value
				handler.setTime(timeValuesTime.get(valueEntry.getKey()));
                // Commits header, geometry, value and time set above, so it must come after all of
                // them.
                handler.applyCurrentFields();
			}

		}
	}

	/*
	 * Fetch values from a q of type Option
	 */
	private static String handleOptionQuestionAnswer(JsonNode monitoringJsonNode) {
		// Stays empty when no option carries a text field.
		String answer = "";
		// Option answers must be a JSON array.
		ArrayNode optionsAN = (ArrayNode) monitoringJsonNode;

		for (int i = 0; i < optionsAN.size(); i++) {
			JsonNode text = optionsAN.get(i).get("text");
			if(text!=null) {
				if (answer.isEmpty()) {
					answer =optionsAN.get(i).get("text").asText();
				}
				else {
					answer += "|" + text.asText();
				}
			}
		}
		return answer;
	}

	/*
	 * Send URL API request to obtain a single page of JSON results from the Flow instance
	 */
	private static FormInstanceResult getFormInstances(String url, String accessToken) {
		// Null when the request or parsing failed.
		JsonNode mis = AkvoFlowApi.getJsonResponseFromFlow(url, accessToken);

		if (mis == null) return null;

		return parseJsonFormInstances(mis);
	}

	/*
	 * Getting the first page and following the next page urls until there are no more results
	 */
	private static List<FormInstance> getAllFormInstances(String url, String accessToken) {
		List<FormInstance> formInstances = new ArrayList<FormInstance>();
		FormInstanceResult results = getFormInstances(url, accessToken);

		if (results == null) {
			return formInstances;
		}
		formInstances.addAll(results.formInstances);

		// Paging stops at the first failed page; instances gathered so far are still returned.
		while (results != null && results.nextPageUrl != null) {
			results = getFormInstances(results.nextPageUrl, accessToken);
			// concatenate formInstance lists from consecutive pages
			if(results != null)
				formInstances.addAll(results.formInstances);
		}
		return formInstances;
	}

	/*
	 * Obtaining needed values from JSON file
	 */
	private static FormInstanceResult parseJsonFormInstances(JsonNode jsonResponseFromFlow) {
		FormInstanceResult results = new FormInstanceResult();
		List<FormInstance> formInstances = new ArrayList<FormInstance>();
		// The reply must contain a formInstances array.
		ArrayNode formInstanceJsonNode= (ArrayNode) jsonResponseFromFlow.path("formInstances");
		
		Iterator<JsonNode> irFormInstance=formInstanceJsonNode.iterator();
		while(irFormInstance.hasNext())
		{
			JsonNode node=irFormInstance.next();
			FormInstance newFormInstance = new FormInstance();
			// Each instance must carry identifier, id and submissionDate fields.
			newFormInstance.surveyedLocaleIdentifier = node.get("identifier").asText();			//siteID
			newFormInstance.formInstanceId = node.get("id").asText();
			newFormInstance.submissionDate = node.get("submissionDate").asText();
			newFormInstance.responses = node.get("responses");
			formInstances.add(newFormInstance);

		}
		results.formInstances = formInstances;
		// catch null nodes
		if((jsonResponseFromFlow!=null)&&(jsonResponseFromFlow.get("nextPageUrl")!=null))
			results.nextPageUrl = jsonResponseFromFlow.get("nextPageUrl").asText();

		return results;
	}


	/**
	 * Longitude is checked first; a non-numeric value of either coordinate aborts with an
	 * IOException.
	 */
	private static GeoPoint determineGeometry(final TimeSeriesContentHandler handler, String lat, String lon) throws IOException {

		double lonVal = TextUtils.tryParseDouble(lon, Double.NaN);
		if (Double.isNaN(lonVal)) {
            throw new IOException("Number expected for y coordinate;" + lon);
        }
		
		double latVal = TextUtils.tryParseDouble(lat, Double.NaN);
		if (Double.isNaN(latVal)) {
            throw new IOException("Number expected for x coordinate;" + lat);
        }

		// x is now longitude and y is latitude
		return handler.getDefaultGeoDatum().createXYZ(lonVal, latVal, 0);
	}
	
	private static CloseableHttpClient createHttpClient() {
		final RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout((int) connectionTimeOut)
				.setConnectionRequestTimeout((int) connectionTimeOut)
				.setSocketTimeout((int) connectionTimeOut).build();
		return HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
	}

	private static HttpURLConnection getHttpURLConnection(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Uses the shared static timeout for both connecting and reading.
        connection.setConnectTimeout((int) connectionTimeOut);
        connection.setReadTimeout((int) connectionTimeOut);
        connection.setDoInput(true);
        return connection;
    }

	@Override
	public void setProperties(final Properties properties) {
		this.properties = properties;
	}

	@Override
	public void setPeriod(final Period period) {
		this.period = period;
	}
	
	@Override
	public void setBackupServerUrls(URL[] strings) {
	}
	
	@Override
	public void setConnectionTimeout(int limit)  {
		// Applies to all instances, since the field is static.
		connectionTimeOut = limit;
	}

	/**
	 * One submitted form; name, lat and lon are only filled for registration instances.
	 */
	private static class FormInstance {
		// identifier of the surveyed location
		private String surveyedLocaleIdentifier = null;
		// instance(id)
		private String formInstanceId = null;
		// response (complex JSON tree)
		private JsonNode responses = null;

		private String name = null;

		// geolocation from the registration survey
		String lat = null;
		String lon = null;

		private String submissionDate = null;
	}

	private static class FormInstanceResult {
		String nextPageUrl = null;
		List<FormInstance> formInstances = null;
		long time = 0;
	}

	/**
	 * API Authentication
	 * <p>
	 * Access tokens for the Akvo Flow web API are requested from a KeyCloak
	 * OpenIdConnect server with the user's credentials.
	 */
	public static final class AkvoFlowApi {

		private AkvoFlowApi() {
		}

		/**
		 * Two requests: a password grant yields an offline refresh token, which a refresh grant
		 * then exchanges for an access token.
		 */
		public static String getApiAccess(String username, String password, String keyCloakUrl) throws IOException {
			final String offlineToken = getOfflineTokenFromKeyCloak(username, password, keyCloakUrl);
			return getAccessTokenFromKeycloak(offlineToken, keyCloakUrl);
		}

		/**
		 *
		 * @param username   Username to authenticate with.
		 * @param password   Password to authenticate with.
		 * @param keyCloakUrl Url of KeyCloak location for token generation.
		 * @return The result of the KeyCloak key request.
		 * @throws IOException
		 */
		public static String getOfflineTokenFromKeyCloak(String username, String password, String keyCloakUrl)
				throws IOException {

			final String refreshToken;
			try (final CloseableHttpClient httpClient = createHttpClient()) {
				final HttpPost httppost = new HttpPost(keyCloakUrl);
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("client_id", "curl"));
				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("grant_type", "password"));
				// offline_access asks the OpenID Connect server for a refresh token usable without
				// an active session.
				params.add(new BasicNameValuePair("scope", "openid offline_access"));
				final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
				httppost.setEntity(formEntity);
				try (final CloseableHttpResponse response = httpClient.execute(httppost)) {
					final JsonFactory jsonFactory = new JsonFactory();
					final ObjectMapper mapper = new ObjectMapper(jsonFactory);
					final JsonNode responseJsonNode = mapper.readTree(response.getEntity().getContent());
					// Throws a NullPointerException when the reply has no refresh_token.
					refreshToken = responseJsonNode.get("refresh_token").asText();
				}
			}
			return refreshToken;
		}

		/**
		 *
		 * @param offlineToken The refresh token retrieved from KeyCloak.
		 * @param keyCloakUrl   Url of KeyCloak location for token generation.
		 * @return The result of the KeyCloak key request.
		 * @throws IOException
		 */
		public static String getAccessTokenFromKeycloak(String offlineToken, String keyCloakUrl) throws IOException {

			final String accessToken;
			try (final CloseableHttpClient httpClient = createHttpClient()) {
				final HttpPost httppost = new HttpPost(keyCloakUrl);
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("client_id", "curl"));
				params.add(new BasicNameValuePair("refresh_token", offlineToken));
				params.add(new BasicNameValuePair("grant_type", "refresh_token"));
				final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
				httppost.setEntity(formEntity);
				try (final CloseableHttpResponse response = httpClient.execute(httppost)) {
					final JsonFactory jsonFactory = new JsonFactory();
					final ObjectMapper mapper = new ObjectMapper(jsonFactory);
					final JsonNode responseJsonNode = mapper.readTree(response.getEntity().getContent());
					// Throws a NullPointerException when the reply has no access_token.
					accessToken = responseJsonNode.get("access_token").asText();
				}
			}
			return accessToken;
		}

		/**
		 * Executes a Http request to url.
		 * 
		 * @param url   Url to execute the Http request to.
		 * @param token Token to use for the request header.
		 * @return the JsonNode response from the function.
		 */
		public static JsonNode getJsonResponseFromFlow(final String url, final String token) {
			JsonNode responseJson = null;
			try {
				final HttpGet httpget = new HttpGet(url);
				httpget.addHeader("Authorization", "Bearer " + token);
				// Requests the v2 Flow JSON media type.
				httpget.addHeader("Accept", "application/vnd.akvo.flow.v2+json");
				httpget.addHeader("User-Agent", "java-flow-api-example");

				try (final CloseableHttpClient httpclient = createHttpClient()) {
					final CloseableHttpResponse response = httpclient.execute(httpget);
					final JsonFactory jsonFactory = new JsonFactory();
					final ObjectMapper mapper = new ObjectMapper(jsonFactory);

					try {
						// The body is parsed whatever the HTTP status.
						responseJson = mapper.readTree(EntityUtils.toString(response.getEntity(), "UTF-8"));
					} catch (final UnsupportedOperationException | IOException e) {
						log.warn(e);
						// Failures are logged and mapped to null, which callers treat as no data.
						return null;
					}
				}
			} catch (final IOException e) {
				log.warn(e);
				return null;
			}
			return responseJson;
		}
	}

}
