/*
 * Checks BouncyCryptoBox.decryptPDU against a reply encrypted with the JDK's own PBKDF2, AES and
 * HMAC classes. encrypt derives a key from the activation code and the fixed salt, encrypts SECRET
 * and signs the result. pdu wraps both, Base64-encoded, in a GetSharedSecret reply and hands the
 * activation code to the PDU. One test expects SECRET back; the other expects
 * E_DECRYPT_PDU_BAD_CIPHER when either the code or the digest is changed.
 */
package com.fentelor.mvip.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fentelor.mvip.MVIPException;
import com.fentelor.mvip.net.GetSharedSecretResponsePDU;

import java.io.StringReader;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/**
 * Decrypts a reply encrypted here with the JDK's own PBKDF2, AES and HMAC.
 */
public class BouncyCryptoBoxTest
{
	/**
	 * The password the key is derived from; it reaches decryptPDU only through the PDU's
	 * constructor, since the XML never contains it.
	 */
	private static final String AC = "AB12-CD34-EF56";
	private static final byte[] SECRET = "12345678901234567890".getBytes();
	private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final byte[] IV = { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6 };

	@Test
	public void decryptsWhatTheServerEncrypted() throws Exception
	{
		byte[][] data = encrypt(AC);
		assertArrayEquals(SECRET, new BouncyCryptoBox().decryptPDU(pdu(AC, data[0], data[1])));
	}

	@Test
	public void refusesWrongDigestOrActivationCode() throws Exception
	{
		byte[][] data = encrypt(AC);
		// One character differs, so the derived key differs and the digest made with the right key
		// no longer matches.
		assertRefused(pdu("AB12-CD34-EF57", data[0], data[1]));
		// Flips the lowest bit of the digest's first byte and leaves the cipher text as it was.
		data[1][0] ^= 1;
		assertRefused(pdu(AC, data[0], data[1]));
	}

	private static void assertRefused(GetSharedSecretResponsePDU pdu)
	{
		try
		{
			new BouncyCryptoBox().decryptPDU(pdu);
			fail("decrypted despite a bad digest or activation code");
		}
		catch (MVIPException ex)
		{
			assertEquals(MVIPException.E_DECRYPT_PDU_BAD_CIPHER, ex.getCode());
		}
	}

	/** Returns { IV + AES-128-CBC cipher text, HMAC-SHA1 of those bytes }. */
	private static byte[][] encrypt(String ac) throws Exception
	{
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// Uses 100 iterations and a 128-bit key, the same values the reply states as
		// PBEIterationCount and PBE-AES128-CBC.
		byte[] key = f.generateSecret(new PBEKeySpec(ac.toCharArray(), SALT, 100, 128)).getEncoded();
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
		byte[] body = aes.doFinal(SECRET);
		// The IV goes first: 16 bytes, then 32 bytes of cipher text, because PKCS5 padding brings
		// the 20-byte SECRET up to two 16-byte blocks, 48 bytes in all.
		byte[] cipher = new byte[IV.length + body.length];
		System.arraycopy(IV, 0, cipher, 0, IV.length);
		System.arraycopy(body, 0, cipher, IV.length, body.length);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		// The same derived key signs with HMAC, which covers the IV and the cipher text together.
		return new byte[][] { cipher, mac.doFinal(cipher) };
	}

	/** Parses a minimal GetSharedSecret reply, as Provisioner does. */
	private static GetSharedSecretResponsePDU pdu(String ac, byte[] cipher, byte[] digest)
			throws MVIPException
	{
		String xml = "<GetSharedSecretResponse Version=\"2.0\" RequestId=\"r1\">"
				+ "<Status><ReasonCode>0</ReasonCode></Status>"
				+ "<SecretContainer Version=\"1.0\"><EncryptionMethod>"
				+ "<EncryptionAlgorithm>PBE-AES128-CBC</EncryptionAlgorithm>"
				+ "<PBESalt>" + Base64.toBase64String(SALT) + "</PBESalt>"
				+ "<PBEIterationCount>100</PBEIterationCount></EncryptionMethod>"
				+ "<Device><Secret type=\"HOTP\" Id=\"T1\"><Issuer>I</Issuer>"
				+ "<Usage otp=\"true\"><TimeStep>30</TimeStep><Time>0</Time>"
				+ "<ClockDrift>0</ClockDrift></Usage><FriendlyName>F</FriendlyName>"
				+ "<Data><Cipher>" + Base64.toBase64String(cipher) + "</Cipher>"
				+ "<Digest algorithm=\"HMAC-SHA1\">" + Base64.toBase64String(digest)
				+ "</Digest></Data><Expiry>2030-01-01</Expiry></Secret></Device>"
				+ "</SecretContainer></GetSharedSecretResponse>";
		GetSharedSecretResponsePDU pdu = new GetSharedSecretResponsePDU("r1", ac);
		pdu.populateFrom(new StringReader(xml));
		return pdu;
	}
}
