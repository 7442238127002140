/*
 * Builds the XML body of a GetSharedSecret request from an activation code and credential prefix,
 * with a freshly drawn random request Id. asXML delegates to generate, which calls
 * generate_new_request_id partway through the build and stores that Id in m_strReqId. Call asXML
 * before getRequestId, because the Id exists only once a message has been built.
 */
package com.fentelor.mvip.net;

import java.util.Random;

public class GetSharedSecretPDU{

   // holds the request Id - random number generated when the XML message is built
   String m_strReqId;

   // credential prefix
   String m_credentialPrefix;

   // the activation code
   String m_ac;

   /**
    * Constructs a GetSharedSecretPDU
    *
    * @param ac the activation code
    * @param credentialPrefix the credential prefix sent as the token model
    */
   public GetSharedSecretPDU( String ac, String credentialPrefix) {
      m_ac = ac;
      m_credentialPrefix = credentialPrefix;
   }

   public String asXML(){
      return generate();
   }

   /**
    * Returns null until asXML has run, and afterwards the Id of the most recently built message.
    */
   public String getRequestId(){
      return m_strReqId;
   }

   /**
    * Each call draws a new Id and replaces the stored one, so a second build changes what
    * getRequestId returns.
    */
   private String generate() {
      StringBuffer sb = new StringBuffer();

      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")

         .append("<GetSharedSecret ")
         .append("   xmlns=\"http://www.fentelor.com/2006/08/vipservice\" \n")
         .append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\n")
         .append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n")
         .append("   xsi:schemaLocation=\"http://www.fentelor.com/2006/08/vipservice\"\n")
         .append("   Id=\"").append(generate_new_request_id()).append("\"")
         .append(" Version=\"2.0\" >")

         .append("   <TokenModel>").append(m_credentialPrefix).append("</TokenModel>\n")
         .append("   <ActivationCode>").append(m_ac).append("</ActivationCode>\n")
         .append("   <OtpAlgorithm type=\"HMAC-SHA1-TRUNC-6DIGITS\"/>\n")
         .append("   <SharedSecretDeliveryMethod>HTTPS</SharedSecretDeliveryMethod>\n")
         .append("   <SupportedEncryptionAlgorithm>PBE-AES128-CBC</SupportedEncryptionAlgorithm>\n")

         .append("</GetSharedSecret>");

      return sb.toString();
   }

   private String generate_new_request_id() {
      Random r = new Random();
      long lRandom = r.nextLong();

      // Negative draws are negated before formatting, so for example -42 gives the Id "42".
      if (lRandom < 0) {
         lRandom = -lRandom;
      }
      m_strReqId = new String(Long.toString(lRandom));

      return m_strReqId;
   }
}
