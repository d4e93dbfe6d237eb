/*
 * Accumulates one feedback submission and turns it into an OkHttp multipart form body. Device
 * model, locale country and language, and package name are captured at construction; the pages
 * then set type id, description, contact and attachments through chained setters, and buildRequest
 * assembles the form. setTypeId must be called before buildRequest, which requires a non-null type
 * id.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRequest {
    private final String appId;
    private final String appVersion;
    private final String type;
    private final String country;
    private final String language;
    private final String device;
    private Map<String, Object> extraParams;
    private final String packageId;
    private String typeId;
    private String description;
    private final List<Attachment> attachments = new ArrayList<>();
    private String contact;
    private boolean includeDetails;

    /**
     * appId and appVersion must be non-null; type may be null and is then left out of the details
     * JSON.
     */
    FeedbackRequest(Context context, String appId, String appVersion, String type) {
        this.appId = Objects.requireNonNull(appId);
        this.appVersion = Objects.requireNonNull(appVersion);
        this.device = Build.MODEL;
        this.type = type;

        Configuration config = context.getResources().getConfiguration();
        Locale locale = null;
        // On API 24 and later the first entry of the configuration's locale list is used; an empty
        // list or an older API falls back to config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            }
        }
        if (locale == null) {
            locale = config.locale;
        }
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.packageId = context.getPackageName();
    }

    /**
     * Null values add no part, so an unset description or contact is simply absent from the form.
     */
    private static void addIfPresent(MultipartBody.Builder builder, String name, String value) {
        if (value == null) {
            return;
        }
        builder.addFormDataPart(name, value);
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getAppId() {
        return appId;
    }

    FeedbackRequest setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    /**
     * includeDetails decides whether buildRequest sends description, contact and files; the
     * selector sets it from the chosen option's isInput, the tips page always passes true.
     */
    FeedbackRequest setTypeId(String typeId, boolean includeDetails) {
        this.typeId = typeId;
        this.includeDetails = includeDetails;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Fixed parts always go in, plus a details JSON of language, package, identifier, OS version,
     * optional type and extraParams, which are put last and can overwrite those keys. Description,
     * contact and files go in only when includeDetails or isGoogleSubmit is true: a non-input
     * subtype with isGoogleSubmit false sends just the fixed parts.
     */
    RequestBody buildRequest(boolean isGoogleSubmit, String googleAid) {
        String detailsParam;
        try {
            JSONObject json = new JSONObject();
            json.put("language", this.language);
            json.put("package_id", this.packageId);
            json.put("identifier", googleAid);
            String version = "Android " + Build.VERSION.RELEASE;
            json.put("system_version", version);
            if (getType() != null) {
                json.put("type", getType());
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            detailsParam = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            detailsParam = null;
        }
        // Hand-built details JSON when serialization failed
        if (detailsParam == null) {
            // The fallback carries only the four base keys; type and extraParams are dropped.
            detailsParam = "{\"language\": \""+ this.language + "\", \"package_id\": \"" + packageId + "\", " +
                    "\"identifier\": \"" + googleAid + "\", \"system_version\": \"Android " + Build.VERSION.RELEASE + "\"}";
        }

        // requireNonNull throws if setTypeId was never called; the other fixed values come from
        // construction.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(this.typeId))
                .addFormDataPart("device", device)
                .addFormDataPart("country", country)
                .addFormDataPart("details", detailsParam);

        if (includeDetails || isGoogleSubmit) {
            addIfPresent(formBuilder, "feedback_desc", description);
            addIfPresent(formBuilder, "contact", contact);

            for (Attachment image : attachments) {
                formBuilder.addFormDataPart("files", image.name, RequestBody.create(MediaType.get("image/*"), image.file));
            }
        }
        return formBuilder.build();
    }

    public String getType() {
        return type;
    }

    FeedbackRequest setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public boolean isIncludeDetails() {
        return includeDetails;
    }

    public String getTypeId() {
        return typeId;
    }

    FeedbackRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Pairs the form file name with the file on disk, both required non-null; the controller uses
     * the name as the key for duplicate checks and removal.
     */
    final static class Attachment {
        final String name;

        final File file;

        public Attachment(String name, File file) {
            this.name = Objects.requireNonNull(name);
            this.file = Objects.requireNonNull(file);
        }
    }
}
