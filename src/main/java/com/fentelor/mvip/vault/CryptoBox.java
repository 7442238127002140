package com.fentelor.mvip.vault;

import com.fentelor.mvip.MVIPException;
import com.fentelor.mvip.net.GetSharedSecretResponsePDU;

/**
 * Recovers the shared secret carried encrypted in a GetSharedSecret response.
 */
public interface CryptoBox
{
	/**
	 * @param pdu a parsed response; its activation code is the password
	 * @return the plain shared secret
	 * @throws MVIPException an E_DECRYPT_PDU_* code when the input is unusable or fails its
	 *         digest, E_VK_NEW_TOK_GENERAL when the secret is empty
	 */
	byte[] decryptPDU(GetSharedSecretResponsePDU pdu) throws MVIPException;
}
