package com.fentelor.mvip.net;

import com.fentelor.mvip.MVIPException;

/**
 * Asynchronously responds to network activities. Classes that implement this
 * interface may override the method that responds when a response is received
 * back from the server.
 */
public interface NetworkListener
{
	/**
	 * Override this method in order to take some action once a response is
	 * received from the server.
	 * 
	 * @param attachment
	 *            attachment holds data that needs to get sent to the response
	 *            handler
	 * @param ex
	 *            the error, if any
	 */
	public void onReceiveResponse(Object attachment, MVIPException ex);

}
