/*
 * Loads the tree of feedback reasons from JSON and sends one feedback request. fetchReasons
 * fetches a JSON array, and parseReasons, parseScenes and parseSubtypes walk up to three levels of
 * "children" arrays, copying each node's "locales" object into its descriptions map.
 * submitFeedback first gets an access token, then posts the request with it as a bearer header. A
 * bad status, missing body or broken JSON gives an empty or partial list, or false, but an
 * IOException from the client still propagates.
 */
package com.ixtafen.feedback.internal;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackApi {
    /**
     * Existing keys in target are overwritten, and a failing getString aborts the whole parse.
     */
    private static void copyStrings(Map<String, String> target, JSONObject input) throws JSONException {
        Iterator<String> keys = input.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, input.getString(key));
        }
    }

    /**
     * Adds subtypes in array order. A subtype takes free text when its id is "others" or its
     * optional "input" flag is true; optBoolean gives false when the flag is absent.
     */
    private static void parseSubtypes(FeedbackReason.Scene scene, JSONArray jsonSubtypes) throws JSONException {
        for (int subTypeIndex = 0; subTypeIndex < jsonSubtypes.length(); subTypeIndex++) {
            JSONObject jsonSubType = jsonSubtypes.getJSONObject(subTypeIndex);
            String subTypeId = jsonSubType.getString("id");
            boolean input = jsonSubType.optBoolean("input");
            FeedbackReason.Subtype subType = new FeedbackReason.Subtype(subTypeId, "others".equals(subTypeId) || input);

            copyStrings(subType.getDescriptions(), jsonSubType.getJSONObject("locales"));
            scene.getSubtypes().add(subType);
        }
    }

    /**
     * Same rules one level up; a scene without "children" keeps an empty subtype list.
     */
    private static void parseScenes(FeedbackReason type, JSONArray jsonScenes) throws JSONException {
        for (int sceneIndex = 0; sceneIndex < jsonScenes.length(); sceneIndex++) {
            JSONObject jsonScene = jsonScenes.getJSONObject(sceneIndex);
            String sceneId = jsonScene.getString("id");
            boolean input = jsonScene.optBoolean("input");
            FeedbackReason.Scene scene = new FeedbackReason.Scene(sceneId, "others".equals(sceneId) || input);

            copyStrings(scene.getDescriptions(), jsonScene.getJSONObject("locales"));
            type.getScenes().add(scene);

            if (jsonScene.has("children")) {
                JSONArray jsonSubtypes = jsonScene.getJSONArray("children");
                parseSubtypes(scene, jsonSubtypes);
            }
        }
    }

    /**
     * Unlike scenes and subtypes, a reason's input flag comes only from "input", so the id
     * "others" does not force it. Each reason is added before its children are parsed, so a
     * JSONException in a child leaves that reason in the list half filled.
     */
    private static void parseReasons(List<FeedbackReason> typeContainer, JSONArray typesArray) throws JSONException {
        for (int dataIndex = 0; dataIndex < typesArray.length(); dataIndex++) {
            JSONObject jsonData = typesArray.getJSONObject(dataIndex);
            String typeId = jsonData.getString("id");
            boolean input = jsonData.optBoolean("input");
            FeedbackReason type = new FeedbackReason(typeId, input);

            copyStrings(type.getDescriptions(), jsonData.getJSONObject("locales"));
            typeContainer.add(type);

            if (jsonData.has("children")) {
                JSONArray jsonScenes = jsonData.getJSONArray("children");
                parseScenes(type, jsonScenes);
            }
        }
    }

    /**
     * The URL is base + "/apps/" + appId + "/" + fileName, with the base taken from the
     * feedback.cdn.url system property or a fixed default.
     */
    private static List<FeedbackReason> fetchFromCdn(HttpClient httpClient, String appId, String fileName) throws IOException {
        String url = System.getProperty("feedback.cdn.url", "https://cdn.vendor.example") + "/apps/" + appId + "/" + fileName;
        HttpClient.HttpResponse response = httpClient.get(url);
        List<FeedbackReason> output = new ArrayList<>();

        if (response.statusCode != HttpURLConnection.HTTP_OK || response.body == null) {
            return output;
        }
        try {
            JSONArray typesArray = new JSONArray(response.body);
            parseReasons(output, typesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return output;
    }

    static List<FeedbackReason> fetchReasons(HttpClient httpClient, String appId) throws IOException {
        return fetchFromCdn(httpClient, appId, "feedback.json");
    }

    /**
     * Makes two calls in order: a client-credentials token request whose body must hold
     * data.access_token, then a POST of buildRequest(includeDetails, deviceId) to /feedback. Only
     * the token body is checked, not its status.
     */
    static boolean submitFeedback(HttpClient httpClient, FeedbackRequest request, boolean includeDetails, String deviceId) throws IOException {
        String tokenResponse = httpClient.postJson(System.getProperty("feedback.api.url", "https://api.vendor.example") + "/jwt/token", "{\"grant_type\": \"client_credentials\",\"app_secret\": \"" + request.getAppId() + "\",\"scope\": \"feedback\"}")
                .body;
        String access_token;
        if (tokenResponse == null) {
            return false;
        }
        try {
            access_token = new JSONObject(tokenResponse).getJSONObject("data").getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        HttpClient.HttpResponse response = httpClient.post(System.getProperty("feedback.api.url", "https://api.vendor.example") + "/feedback", request.buildRequest(includeDetails, deviceId),
                new ArrayMap<String, String>() {{
                    put("Authorization", "Bearer " + access_token);
                }});

        if (response.statusCode != HttpURLConnection.HTTP_OK || response.body == null) {
            return false;
        }
        try {
            // getBoolean throws when "success" is missing or not a boolean, and the method then
            // falls through to false.
            return new JSONObject(response.body).getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
