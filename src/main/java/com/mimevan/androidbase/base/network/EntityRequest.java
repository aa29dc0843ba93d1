/*
 * Sends a Volley POST whose body and content type come from an EntityProvider's HttpEntity, and
 * adds a token header read from stored preferences. getBody fetches the entity and keeps it in a
 * field that getBodyContentType reads, so the entity's type is used only after getBody has run.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class EntityRequest extends StringRequest {

    private HttpEntity entity = null;
    private EntityProvider entityProvider = null;

    public EntityRequest(EntityProvider entityProvider, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.entityProvider = entityProvider;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With no provider the body is an empty byte array, not null.
        if (this.entityProvider != null) {
            entity = this.entityProvider.getEntity();
            try {
                // If writing fails, the bytes written before the error are still returned.
                entity.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.logError("IOException writing to ByteArrayOutputStream");
            }
        }
        return out.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Add headers required for Auth etc...
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        // The token header is always sent, as an empty string when none is stored.
        String token = PreferenceUtil.getString("token", "");
        headers.put("token", token);
        return headers;
    }

    /**
     * Reads the entity stored by getBody; with no entity, the base class's type.
     */
    @Override
    public String getBodyContentType() {
        return entity == null ? super.getBodyContentType() : entity.getContentType().getValue();
    }
}
