/*
 * Queries a remote REST service for meter reading headers and details by POSTing a JSON body to a
 * list endpoint, then turns the JSON reply into a Java value. Each public method hands an endpoint
 * path and a body to getList. getList builds the URL and Basic credentials from ParamBean
 * properties, sends the request through getConnectApiPodMaco, and interprets the reply with
 * resolveResponse in its "get" mode. It closes the response afterwards. All requests share one
 * static HTTP client, and failures surface as BusinessException.
 */
package com.cytemex.maco.endpoint;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeterReadingMaco {

    private static final Logger log = LoggerFactory.getLogger(MeterReadingMaco.class);

    // one client for all calls: its pool keeps and reuses the connections
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createDefault();

    /**
     * Applies the "get" rule of resolveResponse to the reply. It returns a JsonArray of the
     * reply's data, or null when that array is empty, or the whole reply as a string when there is
     * no data key.
     */
    public static Object getHeaderByOperationTraitement(ParamBean param, String paramBody) {
        return getList("/elecMeterReadingHeader", param, paramBody);
    }

    public static Object getDetailByHeaderId(ParamBean param, String paramBody) {
        return getList("/elecMeterReadingDetail", param, paramBody);
    }

    /**
     * The map is serialized with a fresh Jackson ObjectMapper, so a JsonProcessingException is
     * thrown before any request is made.
     */
    public static Object getDetailByParam(ParamBean param, Map<String, Object> paramBody) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        return getList("/elecMeterReadingDetail", param, mapper.writeValueAsString(paramBody));
    }


    private static Object getList(String uri, ParamBean param, String paramBody) {
        CloseableHttpResponse response = null;
        Object result = "";
        try {
            // The path is appended to the base and followed by "/list", so
            // "/elecMeterReadingDetail" becomes base + "/elecMeterReadingDetail/list". The second
            // argument of each getProperty call is the fallback value.
            String endPoint = param.getProperty("maco.url", "https://api-host.example/maco/api/rest/v3") + uri + "/list";
            String userLogin = param.getProperty("maco.login", "api.user");
            String passWord = param.getProperty("maco.passWord", "PASSWORD_PLACEHOLDER");
            response = getConnectApiPodMaco("post", endPoint, userLogin, passWord, paramBody);
            result = resolveResponse("get", response);
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike. closeQuietly tolerates a null response, which
            // occurs when the request itself threw.
            HttpClientUtils.closeQuietly(response);
        }
        return result;
    }


    private static Object resolveResponse(String action, CloseableHttpResponse response) {
        long status = response.getStatusLine().getStatusCode();
        String result = "";
        Object resultReturn = null;
        try {
            // Only 200 and 201 count as success. For any other status the reply body goes into the
            // exception message, and the catch below logs it before rethrowing.
            if (status != 200 && status != 201) {
                throw new BusinessException("Erreur lors de la r\u00e9cup\u00e9ration de meter heading : " + EntityUtils.toString(response.getEntity()));
            } else {
                HttpEntity entity = response.getEntity();
                // With no entity the method returns null, whatever the action.
                if (entity != null) {
                    result = EntityUtils.toString(entity);
                    // A reply that is not a JSON object, such as a bare array, fails here and
                    // becomes a BusinessException.
                    JsonObject jsonResultat = new JsonParser().parse(result).getAsJsonObject();
                    // verifIsExist yields a Boolean from total: a total of 3 gives true and 0
                    // gives false. create and update return the raw text. An unrecognized action
                    // leaves the result null.
                    if ("verifIsExist".equals(action)) {
                        int total = jsonResultat.get("total").getAsInt();
                        resultReturn = total > 0;
                    } else if ("create".equals(action)) {
                        resultReturn = result;
                    } else if ("get".equals(action)) {
                        // A reply {"data":[{...}]} returns the array, {"data":[]} returns null,
                        // and {"total":0} with no data key returns its JSON text. A data value
                        // that is not an array throws and is wrapped.
                        if (jsonResultat.isJsonObject() && jsonResultat.has("data")) {
                            JsonArray data = jsonResultat.getAsJsonArray("data");
                            if (data != null && !data.isJsonNull() && data.size() > 0) {
                                resultReturn = data;
                            }
                        } else {
                            resultReturn = jsonResultat.toString();
                        }
                    } else if ("update".equals(action)) {
                        resultReturn = result;
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new BusinessException(e.getMessage(), e);
        }
        return resultReturn;
    }


    private static CloseableHttpResponse getConnectApiPodMaco(String methode, String endPoint, String userLogin, String passWord, String paramBody)
            throws ClientProtocolException, IOException {
        CloseableHttpResponse response = null;
        // Credentials are joined as login:password and Base64-encoded from the platform default
        // charset to form the Basic Authorization header.
        String auth = userLogin + ":" + passWord;
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        // "post" and "put" send paramBody as the entity, and any other method string issues a GET
        // with no body. The caller owns the returned response and must close it.
        if ("post".equals(methode)) {
            HttpPost post = new HttpPost(endPoint);
            post.addHeader("Authorization", "Basic " + encodedAuth);
            post.addHeader("accept", "application/json");
            post.addHeader("content-type", "application/json");
            post.setEntity(new StringEntity(paramBody));
            response = HTTP_CLIENT.execute(post);

        } else if ("put".equals(methode)) {
            HttpPut put = new HttpPut(endPoint);
            put.addHeader("Authorization", "Basic " + encodedAuth);
            put.addHeader("accept", "application/json");
            put.addHeader("content-type", "application/json");
            put.setEntity(new StringEntity(paramBody));
            response = HTTP_CLIENT.execute(put);
        } else {
            HttpGet get = new HttpGet(endPoint);
            get.addHeader("Authorization", "Basic " + encodedAuth);
            get.addHeader("accept", "application/json");
            get.addHeader("content-type", "application/json");
            response = HTTP_CLIENT.execute(get);
        }
        return response;
    }

}
