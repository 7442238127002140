package com.fentelor.mvip;

import com.fentelor.mvip.net.GetServerTimePDU;
import com.fentelor.mvip.net.GetSharedSecretPDU;
import com.fentelor.mvip.net.GetSharedSecretResponsePDU;
import com.fentelor.mvip.vault.BouncyCryptoBox;
import com.fentelor.mvip.vault.CryptoBox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * One connection and its streams live in fields shared across calls, so an instance handles one
 * request at a time.
 */
public class Provisioner
{
    public Provisioner(String provisionerURL)
    {
        m_provisionerURL = provisionerURL;
    }

    /**
     * Authenticate at the central MVIP server with an Activation Code and retrieve a credential for the supplied
     * credential identifier prefix.
     * @param credentialPrefix the prefix of the credential Ids that should be requested. Convention is
     * issuerName + ":" + purposeCode + ":". Example: "ACME Bank GmbH:ENC:".
     * @param ac the Activation Code to use
     * @return the full credential retrieved from server, if any
    */
    public Credential provision(String credentialPrefix, String ac) throws MVIPException
    {
        try
        {
        	GetSharedSecretPDU pduOut = new GetSharedSecretPDU(ac, credentialPrefix);
            String strXmlGss = pduOut.asXML();
            String strReqIdSent = pduOut.getRequestId();
            GetSharedSecretResponsePDU sharedSecretResponse = new GetSharedSecretResponsePDU(strReqIdSent, ac);

            sendRequest(m_provisionerURL, strXmlGss);
            
            sharedSecretResponse.populateFrom(m_inputReader);
            String serverUTCTimestamp = sharedSecretResponse.getServerUTCTimestamp();
            long serverTime;
            // Without a timestamp, a second round trip asks for the server time. The first reader
            // is closed before it because sendRequest replaces m_inputReader.
            if(serverUTCTimestamp == null)// GSS request
            {
            	clean_up_input();
            	String strGetServerTimeURL = m_provisionerURL;
            	serverTime = retrieveServerTime(strGetServerTimeURL, "mvip_t");
            } else
            {
            	// The timestamp is in seconds, and appending "000" makes milliseconds, e.g.
            	// "1700000000" becomes 1700000000000. A non-numeric value throws
            	// NumberFormatException.
            	serverTime = Long.parseLong(new StringBuilder(serverUTCTimestamp).append("000").toString());
            }
            sharedSecretResponse.setServerTimeInMillis(serverTime);
            return new_credential(sharedSecretResponse);
        }
        catch (MVIPException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Any other failure leaves here as E_NET_GENERAL
            // with the original text in the message.
            throw new MVIPException(MVIPException.E_NET_GENERAL, 
            "Unspecific exception: " + ex.toString());
        } finally
		{
			// Runs after the response has been parsed, so closing the reader here loses nothing.
			clean_up_input();
		}
    }

    private Credential new_credential(GetSharedSecretResponsePDU inPdu) throws MVIPException
    {

        byte [] bySecret = null;
        byte [] bySecretCopy = null;

        try
        {
        	CryptoBox box = new BouncyCryptoBox();

            bySecret = box.decryptPDU(inPdu);
            // The PDU now carries the plaintext secret in place of the cipher text. The Credential
            // constructor takes it and then clears the PDU.
            inPdu.setCipherText(bySecret);
            bySecret = null;
            bySecretCopy = null;// clean this up ASAP.
            return new Credential(inPdu);
        }
        catch (MVIPException ex)
        {
            // Keeps its own code; any other failure becomes E_VK_NEW_TOK_GENERAL.
            throw ex;
        }
        catch (Exception exIn)
        {
            MVIPException ex;
            ex = new MVIPException(MVIPException.E_VK_NEW_TOK_GENERAL, exIn.getMessage());
            throw ex;
        }
    } //new_credential


    
    private void sendRequest(String strURL, String strXml) throws MVIPException
    {
        try
        {

            connect_to_server(strURL);

            //3. Set some HTTP headers: content type, caching
            m_hCon.setRequestProperty("Content-Type", "text/xml");
            // Request properties must be set before getOutputStream opens the connection; after
            // that they are rejected.
            m_hCon.setRequestProperty("Cache-Control", "no-cache");

            Thread.sleep(100L);

            //4. Post (aka send) the PDU, and HTTP will automagically
            //   throw the network connection establishment at us.
            m_outputStream = m_hCon.getOutputStream();
            m_wireWriter = new OutputStreamWriter(m_outputStream);

            Thread.sleep(100L);
            m_wireWriter.write(strXml);
            m_wireWriter.flush();

            // 3. Check the HTTP result code
            int nRc = m_hCon.getResponseCode();
            // Any status outside 200-299 fails. A 302 gets its own code, with the Location target
            // in the message.
            if (nRc < 200 || 299 < nRc)
            {
                if (nRc == 302)
                {
                    throw new MVIPException(MVIPException.E_NET_GOT_REDIRECT,
                    "Got a redirect to '" + m_hCon.getHeaderField("Location")
                    + "' -- but I can't follow redirects");
                }
                else
                {
                    throw new MVIPException(MVIPException.E_NET_BAD_HTTP_RESULT,
                    "HTTP Result code was " + nRc
                    + " Not 200 OK");
                }
            }
            //2. Get a DataInputStream instance
            m_inputStream = new DataInputStream(m_hCon.getInputStream());
            Thread.sleep(100L);
            //3. Fetch the HTTP header Content-Length and read that many bytes
            //   of the stream into the body string
            int nLen = m_hCon.getContentLength();
            // getContentLength returns -1 when the header is absent, so a response without a
            // length is rejected.
            if (nLen <= 0)
            {
                throw new MVIPException(MVIPException.E_NET_NO_RSP_DATA,
                "Content-length of response missing or zero");
            }
            byte [] byData = new byte[nLen];
            m_inputStream.readFully(byData);

            // The response body is decoded as UTF-8
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byData, 0,
            byData.length);
            // The body is fully buffered, so this reader stays usable after clean_up_output
            // disconnects in finally.
            m_inputReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
        }
        catch (MVIPException ex)
        {
            throw ex;
        }
        // The response ended before all announced bytes were read
        catch (EOFException eofe)
        {
            throw new MVIPException(MVIPException.E_NET_EOF, "Network socket closed early - " + eofe.toString());
        }
        catch (IOException fne)
        {
            // A SocketTimeoutException after the 30 s read timeout also lands here.
            throw new MVIPException(MVIPException.E_NET_IO,
            "Unspecific network I/O error. Maybe no service. " + fne.toString());
        }
        catch (Exception ex)
        {
            throw new MVIPException(MVIPException.E_NET_GENERAL, 
            "Unspecific exception: " + ex.toString());
        }
        finally
        {
            clean_up_output();
        }
    }
    
    /**
     * Overwrites m_inputReader with the time response, so the previous reader must be closed
     * first.
     */
    private long retrieveServerTime(String url, String reqId) throws MVIPException
    {
    	GetServerTimePDU serverTimePDU = new GetServerTimePDU(reqId);
    	String strXml = serverTimePDU.asXML();
    	sendRequest(url, strXml);
    	serverTimePDU.populateFrom(m_inputReader);
    	return serverTimePDU.getServerTimeInMillis();
    }
    

	private void clean_up_output()
        {
        if (m_wireWriter != null)
            {
            try
                {
                m_wireWriter.close();
                }
            catch (Exception ex)
                {
                // ignored
                }
            m_wireWriter = null;
            }
        if (m_outputStream != null)
            {
            try
                {
                m_outputStream.close();
                }
            catch (Exception ex)
                {
                // ignored
                }
            m_outputStream = null;
            }
        if (m_hCon != null)
            {
            try
                {
                // If this is a HTTP, this will make sure
                // the keep alive channel is closed and we don't hog a bunch.
                m_hCon.disconnect();
                }
            catch (Exception ex)
                {
                // ignored
                }
            m_hCon = null;
            }
        }

    /**
     * Leaves the connection alone; clean_up_output disconnects it.
     */
    private void clean_up_input()
    {
        if (m_inputReader != null)
            {
            try
                {
                m_inputReader.close();
                }
            catch (Exception ex)
                {
                // ignored
                }
            m_inputReader = null;
            }
        if (m_inputStream != null)
            {
            try
                {
                m_inputStream.close();
                }
            catch (Exception ex)
                {
                // ignored
                }
            m_inputStream = null;
            }
        }

    private class HostVerifier implements HostnameVerifier
    {
    @Override
	public boolean verify(String hostname, SSLSession session)
        {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    
  /**
    @param strURL The URL of the Server
     */
    private void connect_to_server(String strURL) throws IOException
    {

        // Host names are checked by the default verifier
        URL url = new URL(strURL);
        // A non-https URL makes this cast throw ClassCastException, which sendRequest reports as
        // E_NET_GENERAL.
        m_hCon = (HttpsURLConnection) url.openConnection();
        m_hCon.setHostnameVerifier(new HostVerifier());

        //2. Set some URLConnection properties
        //   Default is InputAvailable:true OutputAvailable:false
        m_hCon.setDoOutput(true);
        m_hCon.setDoInput(true);
        m_hCon.setAllowUserInteraction(true);
         //   Request type is GET by default but we want POST
        m_hCon.setRequestMethod("POST");

        // Only reads time out, after 30,000 ms; no connect timeout is set.
        m_hCon.setReadTimeout(30000);

    }

    private String m_provisionerURL = null;

    private Writer m_wireWriter = null;
    private OutputStream m_outputStream = null;
    private Reader m_inputReader = null;
    private DataInputStream m_inputStream = null;
    private HttpsURLConnection m_hCon = null;
}
