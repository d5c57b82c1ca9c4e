/*
 * Sends one JSON request over HttpsURLConnection and maps the JSON reply onto a given response
 * class with Gson. sendRequest takes the server URL from AgentApp, opens the connection and sets
 * its method, content headers and timeouts. It then adds the headers from ServiceRequest, plus an
 * Authorization or SecurityToken header chosen from the service path and the user context, writes
 * the request model as JSON and parses the reply. createGson registers one of two Date adapters
 * according to the Android version, and it is used for both the request and the reply. A TLS
 * failure or a timeout becomes a failed ServiceResponse of the requested class. Any other
 * exception is rethrown with the HTTP status code as its message.
 */
package app.service.http;

import android.content.Context;
import android.os.Build;

import app.security.AppUtils;
import app.security.Logger;

import auth.AuthHeaders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class RestClient {
    /**
     * Held per instance and replaced on each call, so one RestClient should not run two requests
     * at once.
     */
    private HttpURLConnection connection = null;
    /**
     * Static and overwritten by every sendRequest, so it always holds the URL of the most recent
     * call.
     */
    private static String serverUrl;

    private void addRequestHeaders(Context context, Object requestModel, HttpURLConnection connection) {
        // Only ServiceRequest models carry these values; for any other model no extra headers are
        // added.
        if (requestModel instanceof ServiceRequest) {
            ServiceRequest serviceRequest = (ServiceRequest) requestModel;
            connection.addRequestProperty("JT-App-Version", serviceRequest.getApplicationVersion());
            connection.addRequestProperty("JT-OS-Version", serviceRequest.getOsVersion());
            connection.addRequestProperty("JT-Device-Type", serviceRequest.getDeviceType());
            connection.addRequestProperty("JT-App-Type", serviceRequest.getApplication());
            connection.addRequestProperty("Accept-Language", serviceRequest.getLanguage());
            connection.addRequestProperty("JT-Platform", serviceRequest.getPlatform());

        }
    }

    // Used below Android N (API 24)
    public static class UtcDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * Writes the UTC time with a literal Z suffix, so a Date is always sent as UTC.
         */
        private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);

        UtcDateAdapter() {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(format.format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) {

            String value = json.getAsJsonPrimitive().getAsString();

            try {

                // A value with Z is read as a UTC instant. Anything else, such as a time ending in
                // +02:00, is read with its offset and converted to the same absolute instant.
                if (value.contains("Z")) {
                    return DateTimeUtils.toDate(Instant.parse(value));
                } else {
                    return DateTimeUtils.toDate(OffsetDateTime.parse(value).toInstant());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // An unparseable value turns into a null Date field rather than failing the whole
                // response.
                return null;
            }

        }

    }

    // Used on Android N (API 24) and above
    public static class OffsetDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private final DateFormat serializeFormat;
        private final DateFormat parseFormat;

        OffsetDateAdapter() {
            serializeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
            // With UTC as the zone, the XXX offset prints as Z, so output matches what
            // UtcDateAdapter writes.
            serializeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // No zone is set here, because the offset in each parsed string decides the instant.
            parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(serializeFormat.format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) {

            String value = json.getAsJsonPrimitive().getAsString();

            try {

                return parseFormat.parse(value);

            } catch (ParseException ex) {

                ex.printStackTrace();

            }

            // Null is reached only after a ParseException, leaving the Date field empty.
            return null;

        }

    }

    public static Gson createGson() {

        GsonBuilder builder = new GsonBuilder();

        // Both adapters are built fresh for every Gson returned, so no formatter is shared between
        // calls to createGson.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.registerTypeAdapter(Date.class, new OffsetDateAdapter());
        } else {
            builder.registerTypeAdapter(Date.class, new UtcDateAdapter());
        }

        return builder.create();

    }

    public RestClient() {
    }

    public <T> T sendRequest(com.zallafen.insurance.common.data.Context context, String serviceMethod, String requestMethod, Object requestModel, Class<T> responseModelClass, boolean isWithoutSecurityToken, Context applicationContext) throws Exception {

        try {

            serverUrl = AgentApp.getServerUrl(applicationContext);

            Logger.logDebug("ServerURL = " + serverUrl + serviceMethod);

            URL url = new URL(serverUrl + serviceMethod);

            // connection is assigned only when the URL uses https.
            if (url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            }

            // Output has to be enabled before getOutputStream is called further down to write the
            // POST body.
            if (requestMethod.equals("POST")) {
                connection.setDoOutput(true);
            }

            // All request properties have to be set before getOutputStream or getInputStream opens
            // the connection.
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            addRequestHeaders(applicationContext, requestModel, connection);

            // The values are in milliseconds and apply separately to connecting and to each read.
            connection.setConnectTimeout(90000); //90 seconds
            connection.setReadTimeout(90000); //90 seconds
            connection.setUseCaches(false);

            // No auth header is added when the context has no user name.
            if (context.getUserName() != null) {

                // On the two login paths the header is built from the user name and the stored
                // encrypted password. On every other path it is built from the session token
                // instead.
                if (serviceMethod.equals("/user/login") ||
                        serviceMethod.equals("/user/agentLogin")) {

                    String authHeader = AuthHeaders.createAuthorizationHeader(context.getUserName(), context.getCurrentUser().getEncryptedPassword());

                    connection.addRequestProperty("Authorization", authHeader);

                    Logger.logDebug("username=" + context.getUserName());

                } else {

                    if (context.getToken() != null) {

                        Logger.logDebug("context.getToken(): present");

                        // Callers pass true to send a request without the token even when one
                        // exists.
                        if (!isWithoutSecurityToken) {

                            String securityTokenHeader = AuthHeaders.createSecurityToken(context.getUserName(), context.getToken());

                            connection.addRequestProperty("SecurityToken", securityTokenHeader);

                        }

                    }

                }

            }

            if (requestModel != null) {

                // Dates in the model are written with the adapter createGson picks for this
                // Android version.
                String data = createGson().toJson(requestModel);

                Logger.logDebug("REQUEST: " + data);

                AppUtils.logLargeJson(data);

                OutputStream output = connection.getOutputStream();
                output.write(data.getBytes());
                output.flush();
                output.close();

            }

            // Returns the response body; for an HTTP error status it throws, which lands in the
            // general catch below.
            InputStream input = connection.getInputStream();

            if (input != null) {

                JsonReader jsonReader = new JsonReader(new InputStreamReader(input, StandardCharsets.UTF_8));

                // Lenient mode lets Gson read slightly malformed JSON instead of rejecting it.
                jsonReader.setLenient(true);

                T response = createGson().fromJson(jsonReader, responseModelClass);
                jsonReader.close();

                return response;

            }

        } catch (SSLException ex) {

            Logger.logDebug("exception=" + ex.toString());

            try {

                // responseModelClass must be a ServiceResponse subtype with a no-arg constructor.
                // Otherwise the cast or instantiation fails, the error is logged, and null is
                // returned.
                ServiceResponse serviceResponse = (ServiceResponse) responseModelClass.newInstance();

                serviceResponse.setSuccess(false);
                serviceResponse.setNetworkErrorCode(ServiceResponse.SSL_EXCEPTION);
                serviceResponse.setErrorMessage(applicationContext.getString(R.string.insecure_connection));

                // Round-tripping through JSON returns the value as T without an unchecked cast.
                return createGson().fromJson(createGson().toJson(serviceResponse), responseModelClass);

            } catch (Exception ex2) {

                Logger.logError("", "exception=" + ex2.toString());

            }

            return null;

        } catch (SocketTimeoutException ex) {
            
            Logger.logDebug("exception=" + ex.toString());

            try {

                ServiceResponse serviceResponse = (ServiceResponse) responseModelClass.newInstance();

                serviceResponse.setSuccess(false);
                serviceResponse.setNetworkErrorCode(ServiceResponse.TIMEOUT);
                serviceResponse.setErrorMessage(applicationContext.getString(R.string.request_time_out));

                return createGson().fromJson(createGson().toJson(serviceResponse), responseModelClass);

            } catch (Exception ex2) {
                
                Logger.logError("", "exception=" + ex2.toString());
                
            }

            return null;

        } catch (Exception ex) {

            // Reading the response code here may itself throw, and so does the line below; either
            // way the caller gets an exception.
            Logger.logDebug("RESPONSE STATUS CODE = " + connection.getResponseCode());

            Logger.logDebug("exception=" + ex.toString());
            // The message is only the numeric status code, for example "500".
            throw new Exception(connection.getResponseCode() + "");
        } finally {
            // Every call releases its connection, whether it succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only if getInputStream returned null without throwing.
        return null;

    }

}
