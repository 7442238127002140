/*
 * Parses a sample preAuthConfig reply with a plain Gson instance into
 * PreAuthConfigOperation.Response. It then checks that the status, the error list, the endpoint
 * list and the count field reach the payload's fields. Nothing here needs Android, so the test
 * runs without Robolectric.
 */
package com.ralnetra.android.config.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.ralnetra.android.common.rest.Operation.ResponsePayload;

import org.junit.Test;

/**
 * The reply JSON as NFCUGsonRequest parses it, read the way ConfigurationBroadcastReceiver reads
 * it.
 */
public class PreAuthConfigOperationTest {

    @Test
    public void gsonFillsStatusErrorsAndEndpoints() {
        // Everything sits under the preAuthConfig key, and the status text must match a
        // ResponsePayload.Status constant name for Gson to map it.
        String json = "{\"preAuthConfig\":{\"status\":\"FAILED\","
                + "\"errors\":[{\"errorCode\":\"CF01\",\"errorMsg\":\"Update required\"}],"
                + "\"data\":{\"endpoints\":[{\"serviceName\":\"Login\",\"url\":\"http://127.0.0.1:1/login\"}],"
                + "\"maxRegulationDCount\":6}}}";

        PreAuthConfigOperation.Response response = new Gson().fromJson(json,
                PreAuthConfigOperation.Response.class);

        PreAuthConfigOperation.Response.Payload payload =
                (PreAuthConfigOperation.Response.Payload) response.getPayload();
        // assertSame works because each enum constant exists only once.
        assertSame(ResponsePayload.Status.FAILED, payload.status);
        assertEquals("CF01", payload.errors[0].errorCode);
        assertEquals("Login", payload.data.endpoints[0].serviceName);
        assertEquals("http://127.0.0.1:1/login", payload.data.endpoints[0].url);
        assertEquals(6, payload.data.maxRegulationDCount);
    }
}
