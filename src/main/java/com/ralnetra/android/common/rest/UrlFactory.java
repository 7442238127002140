package com.ralnetra.android.common.rest;

import com.ralnetra.android.common.rest.Operation.OperationRequest;

/**
 * Interface to get the url for a service operation.
 * 
 */
public interface UrlFactory {
    /**
     * There should be Url set corresponding to the operation
     * 
     * @param request
     *            - The request object
     * @return The string url.
     */
    public String getUrl(OperationRequest request);

    /**
     * Variant of the above method that works from a string instead of a
     * request object.
     * 
     * @param url
     *            - The string to resolve
     * @return The string url.
     */
    public String getUrl(String url);

}
