package com.fentelor.mvip;

public final class MVIPException extends Exception
{
	/**
	 * The top byte groups the codes: 0x01 for decryption and token creation, 0x03 for XML and
	 * network, 0x00 for codes the server reports. The 0x03 group mixes XML and network values out
	 * of numeric order, so check the whole group for clashes before adding a new one.
	 */
	public static final int E_DECRYPT_PDU_BAD_ARG = 0x01000001; //bad argument
    public static final int E_DECRYPT_PDU_BAD_CIPHER = 0x01000002; //bad cipher
    public static final int E_DECRYPT_PDU_GENERAL = 0x01000003; //general crypto exception

    public static final int E_VK_NEW_TOK_GENERAL = 0x01000021; //unspecified VK error (evtl. we have got an empty secret)

    public static final int E_XML_UNKNOWN_DIGEST_TYPE = 0x0300003A; //digest type not supported
    public static final int E_XML_UNKNOWN_PBE_ENC_METHOD = 0x0300003C; //unknown PKCS#5 PBE encryption method"
    public static final int E_XML_UNSUPPORTED_PBE_ENC_METHOD = 0x0300003D; //unsupported (up to now) encryption method
    public static final int E_XML_UNSUPPORTED_SECRET_TYPE = 0x0300003E; //unsupported (up to now) secret type
    public static final int E_XML_SRONG_SERVER_TIME = 0x03000041; //sync shift token present but server time is strong

    public static final int E_NET_EOF = 0x0300000A; //socket closed early or received less bytes than expected
    public static final int E_NET_GENERAL = 0x03000009; //un-specific network error
    public static final int E_NET_IO = 0x0300000B; //network I/O error
    public static final int E_NET_BAD_HTTP_RESULT = 0x03000008; //HTTP result code indicates an error
    public static final int E_NET_GOT_REDIRECT = 0x0300000C; //we got a redirection but we can't follow that.
    public static final int E_NET_NO_RSP_DATA = 0x0300000D; // No data has been returned by the server
    public static final int E_NET_CERTIFICATE = 0x0300003F; // certificate problem

    public static final int E_XML_BAD_AI_TYPE = 0x03000023; //Attribute Indicator has an invalid name for the type
    public static final int E_XML_BAD_DELIVERY_METHOD = 0x03000024; //Bad delivery method, so like VK_RESPONSE, EXP_SHAREDSEC...
    public static final int E_XML_BAD_ENC_METHOD = 0x03000025; //bad encryption method, so like DES-EDE3-CBC (up to now)
    public static final int E_XML_BAD_REASON_CODE = 0x03000026; //bad reason code, like USER_REQUEST or UNKNOWN (up to now)
    public static final int E_XML_BAD_RID = 0x03000027; //bad request id, like rid < 10000 or pattern mismatch
    public static final int E_XML_BAD_VER = 0x03000028; //have to check TokenVersion, EncryptedVersion and SecretVersion
    public static final int E_XML_BAD_VER_SYN = 0x03000029; // PDU Version problem, when field has been omitted
    public static final int E_XML_GENERAL = 0x0300002A; // unspecified exception
    public static final int E_XML_IO = 0x0300002B; // XML Pull Parser crashed with an IOException
    public static final int E_XML_NEED_ALGO_ID_TYPE_ATTR = 0x0300002C; // algorithmIdentifier is missing the type attribute
    public static final int E_XML_NEED_DIGEST = 0x0300002D; // Missing the Digest tag
    public static final int E_XML_NEED_DIGEST_ALGORITHM = 0x0300002E; // Missing the DigestAlgorithm tag
    public static final int E_XML_NEED_OTP_ATTR_ON_USAGE = 0x03000031; // Missing mandatory field OTPAlgorithm on Usage element
    public static final int E_XML_NEED_SALT = 0x03000032; // Missing Salt and no client side salt configured
    public static final int E_XML_NEED_SECRET_CONTAINER = 0x03000033; // Missing SecretContainer tag
    public static final int E_XML_NO_PROTO_VER_FOUND = 0x03000034; // The device is not on the same version as the server
    public static final int E_XML_NO_TYPE_ON_SECRET = 0x03000035; // Missing mandatory field type on Secret element
    public static final int E_XML_ONLY_ONE_DEVICE = 0x03000036; //  More than one device returned by server, the server needs an upgrade
    public static final int E_XML_ONLY_ONE_SECRET = 0x03000037; //	More than one secret returned by server, the server needs an upgrade
    public static final int E_XML_PULL_PARSER_GENERAL = 0x03000038; //	General Parsing for every more specific kind (aka pull parser crashed with an exception with archaic names)
    public static final int E_XML_REQ_ID_MISMATCH = 0x03000039; //	The request Id from the request PDU do not match the response PDU correlation Value

    /**
     * Server codes have a zero top byte, so getCodeString shows their full value, e.g. 0x00004E02
     * gives "4e02".
     */
    public static final int E_SRVR_MALFORMED_REQUEST = 0x00004E00; //Server says: Malformed request
	public static final int E_SRVR_SERVICE_UNAVAILABLE = 0x00004E01; //Server says: Service unavailable here or now
	public static final int E_SRVR_AUTHENTICATION_FAILED = 0x00004E02; //Server says: Authentication failed
	public static final int E_SRVR_AUTHORIZATION_FAILED = 0x00004E03; //Server says: Authorization failed
	public static final int E_SRVR_BAD_PROTOCOL_VERSION = 0x00004E04; //Server says: Bad protocol version

    public static final int E_SRVR_AC_EXPIRED = 0x00004E05; //Server says: AC already expired
    public static final int E_SRVR_AC_ALREADY_USED = 0x00004E06; //Server says: AC already used
    public static final int E_SRVR_NO_RECORD_IN_DB = 0x00004E07; //Server says: No record in database
    public static final int E_SRVR_TOKEN_STATUS_INVALID = 0x00004E08; //Server says: Token status invalid
    public static final int E_SRVR_BAD_OTP_ALGORITHM = 0x00004E09; //Server says: OTP algorithm not supported by server
    public static final int E_SRVR_NO_VALID_ORDERS = 0x00004E0A; //Server says: No valid orders
    public static final int E_SRVR_DUP_TOK_ID_OR_INTERNAL = 0x00004E0B; //Server says: Token ID already exists or internal error


    /**
     * A short human readable error message
     */
    public String errorMsg;

    /**
     * @return the internal error code
     */
    public int getCode()
    {
    	return m_nErr;
    }
    
    /**
     * @return the internal error code as hex string in lower case and without the MSB which is the vendor code.
     */
    public String getCodeString()
    {
        // The mask keeps the low 24 bits and toHexString drops leading zeros: 0x03000041 gives
        // "41" and 0x0300000A gives "a". Codes that differ only in the top byte give the same
        // string.
        return Integer.toHexString(getCode() & 0xffffff);
    }

    /**
     * Constructs an exception with a meaningless error code. Use this only in rare cases
     */
    public MVIPException()
	{
		super();
		// Zero matches none of the E_* constants.
		m_nErr = 0;
	}

    /**
     * Creates an exception with the given error code
     * @param nErr the error code based on MVIPException.E_*
     * @see MVIPException#E_DECRYPT_PDU_BAD_ARG
     */
	public MVIPException(int nErr)
	{
		super();
		// Any int is kept as given; nothing checks it against the constants.
		m_nErr = nErr;
	}
	
	/**
     * Creates an exception with the given error code and a meaningful description
     * @param nErr the error code based on MVIPException.E_*
     * @see MVIPException#E_DECRYPT_PDU_BAD_ARG
	 * @param strMessage The message
	 */
	public MVIPException(int nErr, String strMessage)
	{
		super(strMessage);
		m_nErr = nErr;
	}

	/**
	 * Set once by each constructor; getCode and getCodeString only read it.
	 */
	private final int m_nErr;
}
