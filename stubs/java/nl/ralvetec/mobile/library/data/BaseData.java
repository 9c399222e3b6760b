/*
 * Stand-in for the data access base of the library the app was built on, which can't be had: JSON
 * over HTTP with Gson, to the server address that _IPADDRESS_ stands for in the app's settings.
 */
package nl.ralvetec.mobile.library.data;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.Gson;

import eu.triodor.log.LogHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

public class BaseData {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Shows a failure to the user; a null exception shows nothing.
     */
    public static void CheckException(Activity activity, Exception exception) {
        if (exception != null) {
            LogHelper.e("BaseData", exception.toString());
            Activity window = activity.getParent() != null ? activity.getParent() : activity;
            new AlertDialog.Builder(window)
                    .setMessage(exception.getMessage() != null ? exception.getMessage() : exception.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public void get(String url) throws Exception {
        send(url, null, ResponseModel.class);
    }

    public void post(String url, String json) throws Exception {
        send(url, json, ResponseModel.class);
    }

    /**
     * The Data of the answer read as type, a ResponseModel or ResponseListModel of the model.
     */
    public Object getModel(String url, Type type) throws Exception {
        return getModel(url, null, type);
    }

    public Object getModel(String url, String json, Type type) throws Exception {
        return send(url, json, type).Data;
    }

    public Object getModelList(String url, Type type) throws Exception {
        return getModel(url, type);
    }

    /**
     * GET without a body, POST with one; the answer is read as type, a ResponseModel or
     * ResponseListModel, and one that is not a success throws ResponseException.
     */
    private ResponseModel<?> send(String url, String json, Type type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("_IPADDRESS_", T4CSettingsManager.getIpAddress())).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            ResponseModel<?> response = body.isEmpty() ? null : new Gson().fromJson(body, type);
            if (response == null || !response.Success) {
                throw new ResponseException(response != null && response.Message != null ? response.Message : "HTTP " + status);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
