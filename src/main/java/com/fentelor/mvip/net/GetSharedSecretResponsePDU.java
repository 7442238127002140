/*
 * Parses a GetSharedSecretResponse XML document read from a Reader into fields, and getters expose
 * them: the status, the PBE encryption settings, the cipher text and its digest, and the HOTP
 * usage values. populateFrom clears earlier results and creates a KXmlParser. It then walks the
 * document through the nt_ methods, each of which requires its start tag, reads its children in a
 * fixed order and leaves the shared parser on the next tag after its end tag. Because the nt_
 * methods share the m_parser cursor, the order of calls in nt_doc must match the element order in
 * the document. Every failure becomes an MVIPException with a numeric code, and a nonzero server
 * reason code is rethrown as that code.
 */
package com.fentelor.mvip.net;

import com.fentelor.mvip.MVIPException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.util.encoders.Base64;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance is created per request with the reqId and activation code sent. populateFrom fills
 * it. Fields set before a parse failure keep their values until the next clear or populateFrom.
 */
public class GetSharedSecretResponsePDU
{
	// The reqId sent in the request. The response must carry the same one.
	private String m_strReqIdUsedInRequest = null;

	/**
	 * Activation code passed to the constructor and returned unchanged; the parser never reads or
	 * sets it.
	 */
	private String m_ac = null;

	public String getActivationCode()
	{
		return m_ac;
	}

	public byte[] getSalt()
	{
		// Returns an empty array rather than null before any salt is parsed or after clear.
		// Otherwise it returns the stored array itself, so caller writes change this object's
		// salt.
		return t_bySalt == null ? new byte[0] : t_bySalt;
	}

	public int getIterationCount()
	{
		// Stays 0 when PBEIterationCount is absent or PBESalt is the last child of
		// EncryptionMethod.
		return t_nIterationCount;
	}

	public int getPBEKeySizeInBits()
	{
		// The only nonzero value set is 128, from PBE-AES128-CBC; every other algorithm string
		// throws.
		return t_nPBEKeySize;
	}

	public byte[] getCipherText()
	{
		return t_byCipher == null ? new byte[0] : t_byCipher;
	}

	public void setCipherText(byte[] byCipher)
	{
		// The value is overwritten by the next populateFrom, which clears it first and then
		// decodes Cipher again.
		t_byCipher = byCipher;
	}

	public String getTokenId()
	{
		// The Secret Id attribute can be missing, so null is turned into an empty string here.
		return t_strTokenId == null ? new String() : t_strTokenId;
	}

	public int getMovingFactor()
	{
		return t_nMovingFactor;
	}

	public String getFriendlyName()
	{
		return t_strFriendlyName == null ? new String() : t_strFriendlyName;
	}

	public String getExpiry()
	{
		return t_strExpiry == null ? new String() : t_strExpiry;
	}

	public String getIssuer()
	{
		return t_strIssuer == null ? new String() : t_strIssuer;

	}

	public byte[] getCipherDigest()
	{
		// Unlike the other byte getters, this returns null when no digest has been parsed.
		return t_byDigest;
	}

	public boolean cipherDigestIsSHA1()
	{
		// t_nDigestSHA holds 1, 256 or 512 for HMAC-SHA1, HMAC-SHA256 or HMAC-SHA512, so this is
		// true only for HMAC-SHA1.
		return 1 == t_nDigestSHA;
	}

	public long getTimeOfCreation()
	{
		return t_lTimeOfCreation;
	}

	public String getServerUTCTimestamp()
	{
		// Returns null when UTCTimestamp was absent, unlike the string getters that substitute an
		// empty string.
		return t_strUTCTimestamp;
	}

	public int getTimeStep()
	{
		return t_nTimeStep;
	}

	public int getClockDrift()
	{
		return t_nClockDrift;
	}

	public void setServerTimeInMillis(long serverTime)
	{
		// Only callers set this; clear does not reset it, so it survives repeated populateFrom
		// calls.
		t_lServerTimeInMillis = serverTime;
	}

	public long getServerTimeInMillis()
	{
		return t_lServerTimeInMillis;
	}

	// The xml chunk
	private XmlPullParser m_parser = null;

	// Constructor
	public GetSharedSecretResponsePDU(String strReqId,
			String ac)
	{
		// strReqId must be non-null, because populateFrom calls equals on it after parsing.
		m_strReqIdUsedInRequest = strReqId;
		m_ac = ac;
	}

	public void populateFrom(Reader in) throws MVIPException
	{
		try
		{
			// Clearing first keeps values from an earlier response out of this one. Time of
			// creation, time step, clock drift and server time are not cleared, but a successful
			// parse sets the first three again.
			clear();

			// setup parser on current chunk
			m_parser = new KXmlParser();
			m_parser.setInput(in);

			nt_doc();

			// The reqId check runs only after the whole document parses, so any parse or status
			// error is reported before a mismatch (50331705).
			if (!m_strReqIdUsedInRequest.equals(t_strReqId))
			{
				throw new MVIPException(50331705,
						"ReqId mismatch: '" + m_strReqIdUsedInRequest + "' != '"
								+ t_strReqId + "'");
			}
		}
		catch (MVIPException exIn)
		{
			// Rethrown unchanged so the generic Exception clause below doesn't rewrap it, keeping
			// codes from throw_error, including a server reason code.
			throw exIn;
		}
		catch (XmlPullParserException exIn)
		{
			// Structural failures land here as 50331704, including every require that finds the
			// wrong event type or element name.
			throw new MVIPException(50331704,
					exIn.getMessage());
		}
		catch (IOException exIn)
		{
			// Read failures from the Reader and Base64 decoding errors map to 50331691.
			throw new MVIPException(50331691,
					exIn.getMessage());
		}
		catch (Exception exIn)
		{
			// Any other runtime failure maps to 50331690, such as a NumberFormatException from
			// parsing the iteration count, TimeStep, Time or ClockDrift.
			throw new MVIPException(50331690,
					exIn.getMessage());
		}
		finally
		{
			// release our ref to input
			m_parser = null;
		}
	}

	// ------ nt ----------------
	// nt = non terminal code of course

	private void nt_doc() throws IOException, XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_DOCUMENT, ns, null);
		m_parser.next();

		// Root children must appear in this order: the status part, an optional
		// SharedSecretDeliveryMethod, SecretContainer and an optional UTCTimestamp.
		m_parser.require(XmlPullParser.START_TAG, ns, "GetSharedSecretResponse");
		nt_response_with_status_type();
		nt_opt_shared_secret_delivery_method();
		nt_opt_secret_container();
		nt_timestamp();

		m_parser.require(XmlPullParser.END_TAG, ns, "GetSharedSecretResponse");
		m_parser.next();

		// Requiring END_DOCUMENT right after the root's end tag rejects any content that follows
		// the root.
		m_parser.require(XmlPullParser.END_DOCUMENT, ns, null);
	}

	private void nt_opt_secret_container() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// Despite the opt in the method's name, a missing SecretContainer fails with 50331699.
		if (XmlPullParser.START_TAG == m_parser.getEventType()
				&& m_parser.getName().equals("SecretContainer"))
		{
			String strVer = m_parser.getAttributeValue(ns, "Version");
			// The Version attribute is stored as characters but not checked.
			t_cSecretContainerVer = strVer.toCharArray(); // version is ignored.

			// nextTag skips whitespace and lands on EncryptionMethod.
			m_parser.nextTag();
			nt_encryption_method_type();

			nt_device_type_list();
			m_parser.require(XmlPullParser.END_TAG, ns, "SecretContainer");
			m_parser.nextTag();
		}
		else
		{
			throw_error(50331699,
					"<SecretContainer> is required by mvip");
		}
	}

	private void nt_encryption_method_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, ns, "EncryptionMethod");
		m_parser.nextTag();
		nt_encryption_algorithm_type();

		// After EncryptionAlgorithm, one of two start tags is expected. PBESalt is parsed;
		// EncKeyLabel and any other name throw.
		m_parser.require(XmlPullParser.START_TAG, ns, null);
		if (m_parser.getName().equals("PBESalt"))
		{
			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, ns, null);
			// The salt element's text is Base64-decoded into raw salt bytes.
			t_bySalt = decode_base64_string_to_byte_array(m_parser.getText());
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, ns, "PBESalt");
			m_parser.nextTag();

			// PBEIterationCount and IV are looked for only when another start tag follows PBESalt.
			// Otherwise the parser is already on the EncryptionMethod end tag.
			if (m_parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (m_parser.getName().equals("PBEIterationCount"))
				{
					m_parser.next();
					m_parser.require(XmlPullParser.TEXT, ns, null);
					t_nIterationCount = Integer.parseInt(m_parser.getText());
					m_parser.nextTag();
					m_parser.require(XmlPullParser.END_TAG, ns,
							"PBEIterationCount");
					m_parser.nextTag();
				}
				else
				{
					// 0 when no iteration count is given.
					t_nIterationCount = 0;
				}

				// optional IV: its value is skipped.
				if (m_parser.getName().equals("IV"))
				{
					// The IV text is required but discarded.
					m_parser.next();
					m_parser.require(XmlPullParser.TEXT, ns, null);
					// nothing to do.
					m_parser.nextTag();
					m_parser.require(XmlPullParser.END_TAG, ns, "IV");
					m_parser.nextTag();
				}
			}
		}
		else if (m_parser.getName().equals("EncKeyLabel"))
		{
			throw_error(50331698,
					"Need PBESalt variant of EncryptionAlgorithm");
		}
		else
		{
			throw_error(50331685,
					"Unexpected element '" + m_parser.getName() + "'");
		}
		// Reached only from the PBESalt branch, because the other branches always throw.
		m_parser.require(XmlPullParser.END_TAG, ns, "EncryptionMethod");
		m_parser.nextTag();
	}

	private void nt_encryption_algorithm_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, ns, "EncryptionAlgorithm");
		m_parser.next();
		m_parser.require(XmlPullParser.TEXT, ns, null);

		// Only PBE-AES128-CBC is accepted. The five listed names give "unsupported" (50331709),
		// and any other string, e.g. "AES", gives "unknown" (50331708).
		String strAlgorithm = m_parser.getText();

		// PBE is somewhat cryptically coded. The AES key size appears in the
		// name here
		if (strAlgorithm.equals("PBE-AES128-CBC"))
			t_nPBEKeySize = 128;
		else if (strAlgorithm.equals("PBE-3DES-128-CBC")
				|| strAlgorithm.equals("PBE-3DES-168-CBC")
				|| strAlgorithm.equals("PBE-3DES-112-CBC")
				|| strAlgorithm.equals("NONE")
				|| strAlgorithm.equals("RSA"))
		{
			throw_error(50331709,
					"Unsupported PBE encryption method: " + strAlgorithm);
		}
		else
		{
			throw_error(50331708,
					"Unknown PBE encryption method: " + strAlgorithm);
		}
		// The algorithm name is stored only after it passes the check above.
		t_strEncAlgorithm = strAlgorithm;
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "EncryptionAlgorithm");
		m_parser.nextTag();
	}

	private void nt_device_type_list() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// Device must hold exactly one Secret, parsed by nt_secret_type_list.
		m_parser.require(XmlPullParser.START_TAG, ns, "Device");
		m_parser.nextTag();
		nt_secret_type_list();

		// mvip currently only supports single <Device>.
		m_parser.require(XmlPullParser.END_TAG, ns, "Device");
		m_parser.nextTag();
		// A second Device start tag right after the first end tag fails with 50331702.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("Device"))
		{
			throw_error(50331702,
					"mvip only supports a single <Device>");
		}
	}

	private void nt_secret_type_list() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// mvip currently only supports a single <Secret> within <Device>.
		m_parser.require(XmlPullParser.START_TAG, ns, "Secret");
		t_strTokenId = m_parser.getAttributeValue(ns, "Id");
		String strType = m_parser.getAttributeValue(ns, "type");
		if (strType == null)
			throw_error(50331701,
					"Need type= attr on <Secret>");
		// The comparison is exact and case-sensitive, so "hotp" fails with 50331710.
		if (!strType.equals("HOTP"))
		{
			throw_error(50331710,
					"<Secret> type '" + strType + "' not HOTP");
		}

		// Secret's children are fixed as Issuer, Usage, FriendlyName, Data, Expiry. Any other
		// order fails a require and surfaces as 50331704.
		m_parser.nextTag();
		m_parser.require(XmlPullParser.START_TAG, ns, "Issuer");
		m_parser.next();
		m_parser.require(XmlPullParser.TEXT, ns, null);
		t_strIssuer = m_parser.getText();
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "Issuer");
		m_parser.nextTag();

		nt_usage_type();

		m_parser.require(XmlPullParser.START_TAG, ns, "FriendlyName");
		m_parser.next();
		// Unlike Issuer and Expiry, the FriendlyName text is read without a require for TEXT.
		t_strFriendlyName = m_parser.getText();
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "FriendlyName");
		m_parser.nextTag();

		nt_data_type();

		m_parser.require(XmlPullParser.START_TAG, ns, "Expiry");
		m_parser.next();
		m_parser.require(XmlPullParser.TEXT, ns, null);
		t_strExpiry = m_parser.getText();
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "Expiry");
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "Secret");
		m_parser.nextTag();

		// mvip only supports a single <Secret>.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("Secret"))
		{
			throw_error(50331703,
					"mvip only supports a single <Secret>");
		}
	}

	private void nt_opt_shared_secret_delivery_method() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// This element is optional. When present, its text must be exactly "HTTPS", or 50331684 is
		// thrown.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("SharedSecretDeliveryMethod"))
		{
			m_parser.require(XmlPullParser.START_TAG, ns,
					"SharedSecretDeliveryMethod");
			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, ns, null);
			t_strDeliveryMethod = m_parser.getText();
			if (!t_strDeliveryMethod.equals("HTTPS"))
			{
				throw_error(50331684,
						"Unsupported delivery method: '"
								+ t_strDeliveryMethod + "'");
			}
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, ns,
					"SharedSecretDeliveryMethod");
			m_parser.nextTag();
		}
	}

	private void nt_timestamp() throws IOException, XmlPullParserException,
			MVIPException
	{
		// This element is optional; if it is absent, t_strUTCTimestamp stays null from clear.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("UTCTimestamp"))
		{
			m_parser.require(XmlPullParser.START_TAG, ns, "UTCTimestamp");
			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, ns, null);
			t_strUTCTimestamp = m_parser.getText();
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, ns, "UTCTimestamp");
			m_parser.nextTag();
		}
	}

	private void nt_data_type() throws IOException, XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, ns, "Data");
		m_parser.nextTag();
		m_parser.require(XmlPullParser.START_TAG, ns, "Cipher");
		m_parser.next();
		m_parser.require(XmlPullParser.TEXT, ns, null);
		// The Cipher text is Base64-decoded into the bytes returned by getCipherText.
		t_byCipher = decode_base64_string_to_byte_array(m_parser.getText());
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, "Cipher");
		m_parser.nextTag();
		// Despite its name, nt_opt_digest_type throws when Digest is absent, so every accepted
		// response carries a digest.
		nt_opt_digest_type();
		m_parser.require(XmlPullParser.END_TAG, ns, "Data");
		m_parser.nextTag();
	}

	private void nt_opt_digest_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// The digest is mandatory.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("Digest"))
		{
			String strDigestAlgorithm = m_parser.getAttributeValue(ns,
					"algorithm");
			if (null == strDigestAlgorithm)
				throw_error(50331694,
						"Need \"algorithm=\" on <Digest>");
			// Maps the algorithm attribute to the marker read by cipherDigestIsSHA1; a missing
			// attribute gives 50331694 and an unlisted one gives 50331706.
			if (strDigestAlgorithm.equals("HMAC-SHA1"))
				t_nDigestSHA = 1;
			else if (strDigestAlgorithm.equals("HMAC-SHA256"))
				t_nDigestSHA = 256;
			else if (strDigestAlgorithm.equals("HMAC-SHA512"))
				t_nDigestSHA = 512;
			else
				throw_error(50331706,
						"Digest type '" + strDigestAlgorithm + "' unsupported");

			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, ns, null);
			t_byDigest = decode_base64_string_to_byte_array(m_parser.getText());
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, ns, "Digest");
			m_parser.nextTag();
		}
		else
		{
			throw_error(50331693,
					"mvip needs cipher digest");
		}
	}

	private void nt_response_with_status_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		// The root's Version and RequestId attributes are read while the parser still sits on the
		// root start tag; that method then moves it to Status.
		nt_response_abstract_type();
		m_parser.require(XmlPullParser.START_TAG, ns, "Status");
		m_parser.nextTag();
		nt_status_type();
		m_parser.require(XmlPullParser.END_TAG, ns, "Status");
		m_parser.nextTag();
	}

	// last 2 items are optional:
	private void nt_status_type() throws IOException, XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, ns, "ReasonCode");
		m_parser.next();
		m_parser.require(XmlPullParser.TEXT, ns, null);
		String str = m_parser.getText();
		try
		{
			// The code is parsed as hexadecimal. For example, "1F" gives 31 and "0" gives 0, which
			// is the only value treated as success below.
			t_nReasonCode = Integer.parseInt(str, 16);
		}
		catch (NumberFormatException nfeIn)
		{
			throw_error(50331686,
					"Malformed reason code (" + str + ")");
		}
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, null, "ReasonCode");
		m_parser.nextTag();

		nt_opt_status_message();
		nt_opt_error_detail();

		// For example, a ReasonCode of "10" with neither optional element present throws code 16
		// with message "null : null", since absent message and detail stay null.
		if (0 != t_nReasonCode)
		{
			// The server sent a normal status response with an error in it. We
			// need to propogate this
			// out to clients.
			throw_error(t_nReasonCode, t_strStatusMessage + " : "
					+ t_strErrorDetail);
		}
	}

	private void nt_usage_type() throws IOException, XmlPullParserException,
			MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, null, "Usage");
		String strOtp = m_parser.getAttributeValue(ns, "otp");
		// The otp attribute must be exactly "true"; a missing or other value gives 50331697.
		if (strOtp == null || !strOtp.equals("true"))
			throw_error(50331697,
					"Need otp= on <Usage> to be present and true for mvip");
		m_parser.nextTag();

		nt_opt_otp_algorithm_identifier_type();

		// TimeStep, Time and ClockDrift are all required in this order. Text that is not a number
		// throws NumberFormatException, which populateFrom reports as 50331690.
		String tmp = nt_get_elem_value("TimeStep");
		t_nTimeStep = Integer.parseInt(tmp);

		t_lTimeOfCreation = Long.parseLong(nt_get_elem_value("Time"));

		tmp = nt_get_elem_value("ClockDrift");
		t_nClockDrift = Integer.parseInt(tmp);

		m_parser.require(XmlPullParser.END_TAG, null, "Usage");
		m_parser.nextTag();
	}

	/**
	 * Returns the text of a simple element and leaves the parser on the next tag after its end
	 * tag. Unlike the other readers, it does not require a TEXT event.
	 */
	private String nt_get_elem_value(String elementKey)
			throws IOException, XmlPullParserException, MVIPException
	{
		m_parser.require(XmlPullParser.START_TAG, ns, elementKey);
		m_parser.next();
		String result = m_parser.getText();
		m_parser.nextTag();
		m_parser.require(XmlPullParser.END_TAG, ns, elementKey);
		m_parser.nextTag();
		return result;
	}

	private void nt_opt_otp_algorithm_identifier_type() throws IOException,
			XmlPullParserException, MVIPException
	{
		// AI is optional, but if present it must carry type HMAC-SHA1-TRUNC-6DIGITS and contain no
		// child elements, since the next tag must be its end tag.
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("AI"))
		{
			String strType = m_parser.getAttributeValue(ns, "type");
			if (strType == null)
				throw_error(50331692,
						"type= missing in <AI>");
			if (!strType.equals("HMAC-SHA1-TRUNC-6DIGITS"))
			{
				throw_error(50331683,
						"Unrecognized <AI type=>" + strType);
			}
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, null, "AI");
			m_parser.nextTag();
		}
	}

	private void nt_opt_status_message() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("StatusMessage"))
		{
			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, null, null);
			t_strStatusMessage = m_parser.getText();
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, null, "StatusMessage");
			m_parser.nextTag();
		}
	}

	private void nt_opt_error_detail() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		if (m_parser.getEventType() == XmlPullParser.START_TAG
				&& m_parser.getName().equals("ErrorDetail"))
		{
			m_parser.next();
			m_parser.require(XmlPullParser.TEXT, null, null);
			t_strErrorDetail = m_parser.getText();
			m_parser.nextTag();
			m_parser.require(XmlPullParser.END_TAG, null, "ErrorDetail");
			m_parser.nextTag();
		}
	}

	private void nt_message_abstract_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{
		String strVer = m_parser.getAttributeValue(ns, "Version");

		// check_version_syntax throws on a null or malformed value, so t_cVer always has three
		// characters here.
		t_cVer = check_version_syntax(strVer);
		// Only accept version 2.0.
		if ('2' != t_cVer[0] || '.' != t_cVer[1] || '0' != t_cVer[2])
		{
			throw_error(50331688,
					"Unsupported protocol number (" + strVer + ")");
		}
	}

	private void nt_response_abstract_type() throws IOException,
			XmlPullParserException,
			MVIPException
	{

		nt_message_abstract_type();

		// The RequestId length must be 1 to 40; for example, a 41-character id fails with
		// 50331687.
		String strReqId = m_parser.getAttributeValue(ns, "RequestId");
		int nLen = strReqId.length();
		if (0 == nLen || nLen > 40)
		{
			throw_error(50331687,
					"Bad RequestId (" + strReqId + ")");
		}
		t_strReqId = strReqId;
		// Moves off the root start tag to its first child, which nt_response_with_status_type
		// requires to be Status.
		m_parser.nextTag();
	}

	// internal fns

	private char[] check_version_syntax(String strVer)
			throws XmlPullParserException,
			MVIPException
	{
		char[] p = null;
		// A missing Version attribute fails with 50331700 before any length check.
		if (null == strVer)
			throw_error(50331700,
					"Expected 'Version=[1-9].[0-9]' in PDU");
		// [1-9]\.[0-9]
		if (3 == strVer.length())
		{
			p = strVer.toCharArray();
			// Accepts a digit 1 to 9, a dot and a digit 0 to 9: "2.0" passes, while "0.5", "10.0"
			// and "2.x" fail with 50331689.
			if (p[0] >= '1' && p[0] <= '9' && p[1] == '.' && p[2] >= '0'
					&& p[2] <= '9')
				return p;
		}
		throw_error(50331689,
				"Malformed version '" + strVer + "'");
		// throw_error always throws, but as a method call it doesn't end the path for Java's
		// definite-return check, so this line is required and never runs.
		return null;
	}

	private void throw_error(int nErr, String strMsg) throws MVIPException
	{
		throw new MVIPException(nErr, strMsg);
	}

	/**
	 * Resets only the parsed fields. The constructor's reqId and activation code, server time,
	 * time of creation, time step and clock drift keep their values.
	 */
	public void clear()
	{
		t_cVer = null;
		t_strReqId = null;
		t_nReasonCode = 0;
		t_strStatusMessage = null;
		t_strErrorDetail = null;
		t_cSecretContainerVer = null;
		t_strDeliveryMethod = null;
		t_bySalt = null;
		t_nIterationCount = 0;
		t_strEncAlgorithm = null;
		t_nPBEKeySize = 0;
		t_strIssuer = null;
		t_nMovingFactor = 0;
		t_strFriendlyName = null;
		t_byCipher = null;
		t_nDigestSHA = 0;
		t_byDigest = null;
		t_strExpiry = null;
		t_strTokenId = null;
		t_strUTCTimestamp = null;
	}

	private byte[] decode_base64_string_to_byte_array(String s)
			throws IOException
	{
		ByteArrayOutputStream byStrm = new ByteArrayOutputStream();
		// Bouncy Castle decodes the Base64 text into the stream, and toByteArray returns an array
		// sized to the decoded bytes.
		Base64.decode(s, byStrm);
		return byStrm.toByteArray();
	}

	private char t_cVer[];
	private char[] t_cSecretContainerVer;
	private String t_strReqId;
	/**
	 * Parsed as hex from ReasonCode; a nonzero value makes parsing throw with this value as the
	 * code.
	 */
	private int t_nReasonCode;
	private String t_strStatusMessage;
	private String t_strErrorDetail;
	private String t_strDeliveryMethod;

	// Salt received in response.
	private byte[] t_bySalt;
	private int t_nIterationCount;

	private String t_strEncAlgorithm;
	private int t_nPBEKeySize;
	private String t_strIssuer;
	private int t_nMovingFactor;
	private byte[] t_byDigest;
	/**
	 * Holds 0 until a Digest is parsed, then 1, 256 or 512.
	 */
	private int t_nDigestSHA;
	private String t_strFriendlyName;
	private byte[] t_byCipher;
	// Formatted expiry field of serialized date format.
	private String t_strExpiry;
	private String t_strTokenId;
	/**
	 * Set from Time, TimeStep and ClockDrift but left alone by clear.
	 */
	private long t_lTimeOfCreation;
	private int t_nTimeStep;
	private int t_nClockDrift;
	private String t_strUTCTimestamp;
	/**
	 * Set only through setServerTimeInMillis; never touched by parsing or clear.
	 */
	private long t_lServerTimeInMillis;
	/**
	 * Every require passes this null namespace, which skips the namespace check and matches
	 * elements by name alone.
	 */
	private String ns = null;
}
