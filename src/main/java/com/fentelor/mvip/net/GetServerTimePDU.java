package com.fentelor.mvip.net;

import com.fentelor.mvip.MVIPException;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.TimeZone;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GetServerTimePDU - Represents the GetServerTime command and is responsible for generating the
 * request XML message and parsing the response.
 *
 */
public class GetServerTimePDU {

   // holds the server time that is returned from the server
   private String t_strTimestamp;

   // holds the server UTC time that is returned from the server
   private String t_strUTCTimestamp = null;

   // holds the version returned
   private char[] t_cVer;

   // holds the reason code returned
   private int t_nReasonCode;

   // holds the status message returned
   private String t_strStatusMessage;

   // holds the error detail returned
   private String t_strErrorDetail;

   // holds the request Id returned in the response
   private String t_strReqId;

   // namespace
   private String ns = null;

   // server time
   private long t_lServerTimeInMillis = 0;

   // holds the request Id used in the request
   private String m_strReqIdUsedInRequest;

   /**
    * Constructs a GetServerTimePDU setting the request Id.
    * 
    * @param strReqId
    *           The request Id that we expect to see returned
    */
   public GetServerTimePDU(String strReqId) {
      m_strReqIdUsedInRequest = strReqId;
   }

   /**
    * Gets the server time in form of milliseconds
    * 
    * @return long - the server time in milliseconds
    * @exception MVIPException
    *               if there is a problem with the XML message
    */
   public long getServerTimeInMillis() throws MVIPException {
      // Zero means "not yet computed", so the first successful call caches the result and later
      // calls return it unchanged.
      if (t_lServerTimeInMillis == 0) {
         // UTCTimestamp takes precedence over Timestamp when both were present in the response.
         if (t_strUTCTimestamp != null) {
            // Appending "000" treats the value as seconds and turns it into milliseconds, e.g.
            // "1164926363" becomes 1164926363000.
            t_strUTCTimestamp = t_strUTCTimestamp + "000";
            t_lServerTimeInMillis = Long.parseLong(t_strUTCTimestamp);
         } else if (t_strTimestamp != null && t_strTimestamp.length() == 29) {
            t_lServerTimeInMillis = XMLStringToCalendar(t_strTimestamp);
         } else {
            // Thrown when neither element arrived or Timestamp has any other length.
            throw new MVIPException(50331713, "t_strTimestamp="
                  + t_strTimestamp);
         }
      }

      return t_lServerTimeInMillis;

   }

   /**
    * Generates and returns the GetServertime XML message.
    * 
    * @return The XML message
    */
   public String asXML() {
      StringBuffer sb = new StringBuffer();

      // The Id sent here must come back as the RequestId attribute, or populateFrom rejects the
      // response.
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n").append("<GetServerTime ").append(
            "   xmlns=\"http://www.fentelor.com/2006/08/vipservice\" \n").append(
            "   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\n").append(
            "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n").append(
            "   xsi:schemaLocation=\"http://www.fentelor.com/2006/08/vipservice\"\n").append(
            "   Id=\"").append(m_strReqIdUsedInRequest).append("\"").append(
            " Version=\"2.0\" >").append("</GetServerTime>");

      return sb.toString();
   }

   /**
    * <p>
    * Converts a GetServertime timestamp, for example 2006-11-30T14:39:23.000-08:00, to the same time
    * in this computer's timezone.
    * </p>
    * <p>
    * Assumes DST is in effect on the server if it is in effect on this computer.
    * </p>
    * <p>
    * Assumes the server's DST time zone is based on PST.
    * </p>
    * 
    * @param times
    *           an XMLString containing time and timezone
    * @return the time in milliseconds adjusted for this computer's timezone
    */
   public static long XMLStringToCalendar(String times) {
      // convert server time into local time zone based on
      // timezone offset
      Calendar time = Calendar.getInstance();
      // Fixed positions assume the 29-character form: year 0-4, month 5-7, day 8-10, hour 11-13,
      // minute 14-16, second 17-19, milliseconds 20-23. Calendar months are zero-based, hence the
      // minus one below.
      time.set(Calendar.YEAR, Integer.parseInt(times.substring(0, 4)));
      time.set(Calendar.MONTH, Integer.parseInt(times.substring(5, 7)) - 1);
      time.set(Calendar.DATE, Integer.parseInt(times.substring(8, 10)));
      time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times.substring(11, 13)));
      time.set(Calendar.MINUTE, Integer.parseInt(times.substring(14, 16)));
      time.set(Calendar.SECOND, Integer.parseInt(times.substring(17, 19)));
      time.set(Calendar.MILLISECOND, Integer.parseInt(times.substring(20, 23)));

      // Only the signed hour part of the offset is read, e.g. "-08" from "-08:00"; the minutes are
      // ignored.
      String zone = times.substring(23, 26);
      // The leading "+" is dropped so "+05" parses as 5; a "-" sign is kept and gives a negative
      // value.
      if (zone.indexOf("+") >= 0) {
         zone = zone.substring(1);
      }
      // For "-08" this is -8 * 3600000 = -28800000 ms.
      long serverTimezoneOffset = Long.parseLong(zone) * 3600000L; // msecs in an
      // hour
      long thisTimezoneOffset = time.getTimeZone().getRawOffset();

      long timeInLocalZone = time.getTime().getTime();
      // The fields were set as local time, so the server offset is removed and this machine's raw
      // offset added back.
      long timeInServerZone = timeInLocalZone - serverTimezoneOffset + thisTimezoneOffset;
      if (isInDST(time, zone)) {
         if (time.getTimeZone().useDaylightTime()) {
            timeInServerZone += 3600000L; // add one hour if daylight savings
            // is in
            // effect here
         }
      }
      return timeInServerZone;
   }

   /**
    * Determines if Daylight Savings Time is in effect.
    * 
    * @param time
    *           a Calendar object with a date
    * @param zone
    *           the timezone zone
    * @return true if daylight savings time
    */
   public static boolean isInDST(Calendar time, String zone) {
      boolean isDSTimpl = false;
      TimeZone serverTimezone = time.getTimeZone();

      // An unknown zone ID yields GMT, whose raw offset is 0; the test below relies on that.
      TimeZone tz = TimeZone.getTimeZone("PST");

      if (tz.getRawOffset() == 0) {
         // PST is not known here; rely on the server's zone offset
         isDSTimpl = ("-07".equals(zone));
      } else {
         // Offset of the PST zone at 10:00 (10 * 3600000 ms) on the given date; era 1 is AD.
         int DSTOffset = tz.getOffset(1, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time
               .get(Calendar.DATE), time.get(Calendar.DAY_OF_WEEK), 10 * 3600000);
         if (-25200000 == DSTOffset) {
            isDSTimpl = true;
         }
      }
      return isDSTimpl;
   }

   /**
    * Parses a given stream (set of characters contained in a stream e.g., a String in XML format)
    * into the GetServerTimePDU object, which is very simple.
    * 
    * @param in
    *           XML as a Reader (String Reader)
    * @exception MVIPException
    *               Upon parse, w3c or generation of parser errors.
    */
   public void populateFrom(Reader in) throws MVIPException {
      try {
         // Clears results of an earlier response so a field absent now does not keep an old value.
         clear();
         m_parser = new KXmlParser();
         m_parser.setInput(in);

         nt_doc();

         // The response must echo the Id sent in asXML. A null request Id here throws and ends in
         // the generic 50331690 branch.
         if (!m_strReqIdUsedInRequest.equals(t_strReqId)) {
            throw new MVIPException(50331705, "ReqId mismatch: '"
                  + m_strReqIdUsedInRequest + "' != '" + t_strReqId + "'");
         }
      } catch (MVIPException exIn) {
         throw exIn;
      } catch (XmlPullParserException exIn) {
         throw new MVIPException(50331704, exIn.getMessage());
      } catch (IOException exIn) {
         throw new MVIPException(50331691, exIn.getMessage());
      } catch (Exception exIn) {
         throw new MVIPException(50331690, exIn.getMessage());
      } finally {
         // The parser lives only for one call and is dropped even on failure.
         m_parser = null;
      }
   }

   /**
    * Top level entry into parsing the XML structure
    * 
    * @exception IOException
    *               Upon receiving stream errors.
    * @exception XmlPullParserException
    *               Upon receiving parsing errors.
    * @exception MVIPException
    *               once it is determined that the XML-message format is not valid
    */
   private void nt_doc() throws IOException, XmlPullParserException, MVIPException {
      // Element order is fixed: attributes and Status first, then the optional Timestamp and
      // UTCTimestamp; anything else fails a require call.
      m_parser.require(XmlPullParser.START_DOCUMENT, ns, null);
      m_parser.next();
      m_parser.require(XmlPullParser.START_TAG, ns, "GetServerTimeResponse");
      nt_response_with_status_type();
      nt_timestamp();
      m_parser.require(XmlPullParser.END_TAG, ns, "GetServerTimeResponse");
      m_parser.next();
      m_parser.require(XmlPullParser.END_DOCUMENT, ns, null);
   }

   // optional Timestamp and UTCTimestamp elements
   private void nt_timestamp() throws IOException, XmlPullParserException, MVIPException {
      // Both elements are optional, but Timestamp must precede UTCTimestamp. An empty element
      // fails the TEXT check.
      if (m_parser.getEventType() == XmlPullParser.START_TAG
            && m_parser.getName().equals("Timestamp")) {
         m_parser.require(XmlPullParser.START_TAG, ns, "Timestamp");
         m_parser.next();
         m_parser.require(XmlPullParser.TEXT, ns, null);
         t_strTimestamp = m_parser.getText();
         m_parser.nextTag();
         m_parser.require(XmlPullParser.END_TAG, ns, "Timestamp");
         m_parser.nextTag();
      }

      // Check for UTCTimestamp
      if (m_parser.getEventType() == XmlPullParser.START_TAG
            && m_parser.getName().equals("UTCTimestamp")) {
         m_parser.require(XmlPullParser.START_TAG, ns, "UTCTimestamp");
         m_parser.next();
         m_parser.require(XmlPullParser.TEXT, ns, null);
         t_strUTCTimestamp = m_parser.getText();
         m_parser.nextTag();
         m_parser.require(XmlPullParser.END_TAG, ns, "UTCTimestamp");
         m_parser.nextTag();
      }
   }

   // response attributes followed by the required Status element
   private void nt_response_with_status_type() throws IOException, XmlPullParserException,
         MVIPException {
      nt_response_abstract_type();
      m_parser.require(XmlPullParser.START_TAG, ns, "Status");
      m_parser.nextTag();
      nt_status_type();
      m_parser.require(XmlPullParser.END_TAG, ns, "Status");
      m_parser.nextTag();
   }

   // message attributes plus the required RequestId attribute
   private void nt_response_abstract_type() throws IOException, XmlPullParserException,
         MVIPException {
      nt_message_abstract_type();

      // A missing attribute gives null, and length() then throws, which populateFrom reports as
      // 50331690. Otherwise 1 to 40 characters are accepted.
      String strReqId = m_parser.getAttributeValue(ns, "RequestId");
      int nLen = strReqId.length();
      if (nLen == 0 || nLen > 40) {
         throw_error(50331687, "Bad RequestId (" + strReqId + ")");
      }
      t_strReqId = strReqId;
      // Moves from the response start tag to its first child, which must be Status.
      m_parser.nextTag();
   }

   // ReasonCode followed by optional StatusMessage and ErrorDetail
   private void nt_status_type() throws IOException, XmlPullParserException, MVIPException {
      m_parser.require(XmlPullParser.START_TAG, ns, "ReasonCode");
      m_parser.next();
      m_parser.require(XmlPullParser.TEXT, ns, null);
      String strCode = m_parser.getText();

      try {
         // The reason code is hexadecimal; only 0 means success.
         t_nReasonCode = Integer.parseInt(strCode, 16);
      } catch (NumberFormatException exIn) {
         throw_error(50331686, "Malformed reason code (" + strCode + ")");
      }

      m_parser.nextTag();
      m_parser.require(XmlPullParser.END_TAG, null, "ReasonCode");
      m_parser.nextTag();

      nt_opt_status_message();
      nt_opt_error_detail();

      // Checked only after StatusMessage and ErrorDetail are read, so the thrown message can
      // include them; an absent one appears as "null". A nonzero code ends parsing before the
      // timestamps.
      if (t_nReasonCode != 0) {
         throw_error(t_nReasonCode, t_strStatusMessage + " : " + t_strErrorDetail);
      }
   }

   // required Version attribute
   private void nt_message_abstract_type() throws IOException, XmlPullParserException,
         MVIPException {
      String strVer = m_parser.getAttributeValue(ns, "Version");
      // The syntax is checked first, so a missing or malformed Version gets its own code, separate
      // from an unsupported one.
      t_cVer = check_version_syntax(strVer);

      if (t_cVer[0] != '2' || t_cVer[1] != '.' || t_cVer[2] != '0') {
         throw_error(50331688, "Unsupported protocol number ("
               + strVer + ")");
      }

   }

   // optional StatusMessage element
   private void nt_opt_status_message() throws IOException, XmlPullParserException, MVIPException {
      if (m_parser.getEventType() == XmlPullParser.START_TAG
            && m_parser.getName().equals("StatusMessage")) {
         m_parser.next();
         m_parser.require(XmlPullParser.TEXT, null, null);
         t_strStatusMessage = m_parser.getText();
         m_parser.nextTag();
         m_parser.require(XmlPullParser.END_TAG, null, "StatusMessage");
         m_parser.nextTag();
      }
   }

   // optional ErrorDetail element
   private void nt_opt_error_detail() throws IOException, XmlPullParserException, MVIPException {
      if (m_parser.getEventType() == XmlPullParser.START_TAG
            && m_parser.getName().equals("ErrorDetail")) {
         m_parser.next();
         m_parser.require(XmlPullParser.TEXT, null, null);
         t_strErrorDetail = m_parser.getText();
         m_parser.nextTag();
         m_parser.require(XmlPullParser.END_TAG, null, "ErrorDetail");
         m_parser.nextTag();
      }
   }

   /**
    * checks that the version is in the following format: <xs:pattern value="[1-9]\.[0-9]"/>
    */
   private char[] check_version_syntax(String strVer) throws XmlPullParserException, MVIPException {
      if (strVer == null) {
         throw_error(50331700, "Expected 'Version=[1-9].[0-9]' in PDU");
      } else if (strVer.length() == 3) {
         char[] cReturn = strVer.toCharArray();

         if (cReturn[0] >= '1' && cReturn[0] <= '9' && cReturn[1] == '.'
               && cReturn[2] >= '0' && cReturn[2] <= '9') {
            return cReturn;
         }
      }

      throw_error(50331689, "Malformed version '" + strVer + "'");
      // Never reached, as throw_error always throws; Java still requires a return here.
      return null;
   }

   /**
    * function to abstract the throwing of MVIP exceptions
    */
   private void throw_error(int nErr, String strMsg) throws MVIPException {
      throw new MVIPException(nErr, strMsg);
   }

   /**
    * function to clear, reset any PDU member variables.
    */
   public void clear() {
      t_cVer = null;
      t_strReqId = null;
      t_nReasonCode = 0;
      t_strStatusMessage = null;
      t_strErrorDetail = null;
      t_strTimestamp = null;
      t_strUTCTimestamp = null;
      t_lServerTimeInMillis = 0;
   }

   // holds the xml parser
   private XmlPullParser m_parser;

}
