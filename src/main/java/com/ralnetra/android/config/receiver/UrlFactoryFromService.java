package com.ralnetra.android.config.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.UrlFactory;
import com.ralnetra.android.config.rest.Data;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.locations.rest.GeoCodingOperation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This singleton is responsible for holding the URL hosts received from the service. It receives updates from the service, via
 * the {@link ConfigurationBroadcastReceiver}
 * 
 * @see ConfigurationBroadcastReceiver
 * 
 */
public final class UrlFactoryFromService implements UrlFactory {
    private static final String TAG = UrlFactoryFromService.class.getSimpleName();
    /**
     * Created lazily by getInstance, and the context from the first call is kept from then on.
     */
    private static UrlFactoryFromService _instance = null;

    private Context context;
    /**
     * Holds endpoints from every received configuration response in arrival order. Lookups take
     * the first match, so the earliest entry for a service name wins.
     */
    private ArrayList<Data.Endpoint> rawData;
    /**
     * Cache of resolved URLs keyed by request class. A non-empty entry here is returned on every
     * later call, even if newer endpoints arrive.
     */
    private Map<Class<? extends Operation.OperationRequest>, String> urlMap;

    private UrlFactoryFromService(Context context) {
        this.context = context;
        rawData = new ArrayList<Data.Endpoint>();
        urlMap = new HashMap<Class<? extends Operation.OperationRequest>, String>();
        // The pre-auth configuration request has to resolve before any endpoints have been
        // received, so its URL comes from resources.
        urlMap.put(PreAuthConfigOperation.Request.class, context.getString(R.string.config_url));
        urlMap.put(GeoCodingOperation.Request.class, context.getString(R.string.geocoding_url));
    }

    /**
     * Use this method to retrieve the base URL of the passed in {@link Operation.OperationRequest}. The URL is taken from the preset list, then from the
     * request itself, and finally from the received endpoint whose service name matches the string resource "url_&lt;escaped class name&gt;_key".
     * 
     * @return a String url with the URL of the request server, null or empty if there is a problem. 
     * @see Operation.OperationRequest
     * @see Operation Operation
     */
    @Override
    public String getUrl(Operation.OperationRequest request) {
        // Preload with urls from hard coded list
        String url = urlMap.get(request.getClass());

        // If a preset url was not configured the attempt to grab it from the request itself
        if (TextUtils.isEmpty(url)) {
            url = request.getUrl();
        }

        // If there is still no url the attempt to grab it from the generic resource list
        if (TextUtils.isEmpty(url)) {
            // For a request class a.b.C$Request, this builds the resource name
            // url_a_b_C_Request_key.
            String tag = "url_" + escapeType(request.getClass()) + "_key";

            try {
                // R.string fields are static, so this instance only satisfies the getInt
                // signature. A missing field throws and is logged, and url is returned empty.
                R.string instance = R.string.class.newInstance();
                Field f = R.string.class.getField(tag);
                int id = f.getInt(instance);
                String key = context.getString(id);

                synchronized (this) {
                    for (Data.Endpoint endpoint : rawData) {
                        if (TextUtils.equals(key, endpoint.serviceName)) {
                            url = endpoint.url;
                            break;
                        }
                    }
                }
                // Cache result
                synchronized (urlMap) {
                    // A null stored here still counts as empty, so later calls repeat the lookup
                    // until a matching endpoint has been added.
                    urlMap.put(request.getClass(), url);
                }
            } catch (Exception e) {
                Log.e(TAG, "Something terrible has happened attempting to get the url from a resource", e);
            }
        }

        return url;
    }

    /**
     * Use this method to retrieve the base URL from a raw String key. You'll get back null if the key isn't found
     * 
     * @return a String url with the URL of the request server, null if there is no matching endpoint.
     * @see Operation Operation
     */
    @Override
    public String getUrl(String rawKey) {
        String url = null;

        // The first endpoint whose service name is exactly equal wins. A null key matches an
        // endpoint whose name is null.
        synchronized (this) {
            for (Data.Endpoint endpoint : rawData) {
                if (TextUtils.equals(rawKey, endpoint.serviceName)) {
                    url = endpoint.url;
                    break;
                }
            }
        }

        return url;
    }

    /**
     * Method used by the {@link ConfigurationBroadcastReceiver} to add the base URL hosts received from the data model.
     * 
     * @param response the {@link PreAuthConfigOperation.Response} or {@link PostAuthConfigOperation.Response} from the data model 
     */
    public void addUrls(Operation.OperationResponse response) {
        // Starts from an empty Data, so a response of any other type appends nothing.
        Data data = new Data();

        if (response instanceof PreAuthConfigOperation.Response) {
            data = ((PreAuthConfigOperation.Response) response).preAuthConfig.data;
        } else if (response instanceof PostAuthConfigOperation.Response) {
            data = ((PostAuthConfigOperation.Response) response).postAuthConfig.data;
        }

        synchronized (this) {
            // Endpoints are only ever appended, so a repeated service name does not replace the
            // URL already found first.
            rawData.addAll(Arrays.asList(data.endpoints));
        }
    }

    /**
     * Escapes a class name for use in a resource name by replacing '$' and '.' with '_'.
     * 
     * @param clazz the class whose name is escaped
     * @return the escaped class name
     */
    protected String escapeType(Class clazz) {
        // For example, a.b.C$Request becomes a_b_C_Request.
        return clazz.getName().replace("$", "_").replace(".", "_");
    }

    /**
     * This singleton method gets the instance for the {@link UrlFactoryFromService} class, creating it on first use with the passed in context.
     * 
     * @param applicationContext the application context
     * @return the instance of the {@link UrlFactoryFromService} object
     * @see UrlFactory 
     */
    public static final UrlFactoryFromService getInstance(Context applicationContext) {
        // Once the instance exists, the argument is ignored.
        if (_instance == null) {
            _instance = new UrlFactoryFromService(applicationContext);
        }
        return _instance;
    }
}
