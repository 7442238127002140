package com.fentelor.mvip.vault;

import com.fentelor.mvip.MVIPException;
import com.fentelor.mvip.net.GetSharedSecretResponsePDU;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * CryptoBox on the Bouncy Castle light-weight API.
 * <p>
 * Scheme (PBE-AES128-CBC): key = PBKDF2-HMAC-SHA1(UTF-8 activation code, salt, iteration
 * count, PBE key size); the Cipher bytes are a 16-byte IV followed by the AES-CBC, PKCS#7
 * padded secret; the Digest is an HMAC (SHA-1, or SHA-256/SHA-512 by its length) keyed with
 * the same key over all Cipher bytes, checked before decrypting.
 */
public class BouncyCryptoBox implements CryptoBox
{
	private static final int BLOCK_SIZE = 16;

	public BouncyCryptoBox()
	{
	}

	@Override
	public byte[] decryptPDU(GetSharedSecretResponsePDU pdu) throws MVIPException
	{
		if (pdu == null)
		{
			throw new MVIPException(MVIPException.E_DECRYPT_PDU_BAD_ARG, "No PDU");
		}
		String ac = pdu.getActivationCode();
		byte[] salt = pdu.getSalt();
		int iterations = pdu.getIterationCount();
		int keyBits = pdu.getPBEKeySizeInBits();
		byte[] cipher = pdu.getCipherText();
		byte[] digest = pdu.getCipherDigest();
		if (ac == null || ac.length() == 0 || salt.length == 0 || iterations < 1
				|| keyBits != 128 || digest == null)
		{
			throw new MVIPException(MVIPException.E_DECRYPT_PDU_BAD_ARG,
					"Missing activation code, salt, iteration count, key size or digest");
		}
		if (cipher.length < 2 * BLOCK_SIZE || cipher.length % BLOCK_SIZE != 0)
		{
			throw new MVIPException(MVIPException.E_DECRYPT_PDU_BAD_CIPHER,
					"Cipher text length " + cipher.length + " is not IV plus whole blocks");
		}

		byte[] key = null;
		try
		{
			key = deriveKey(ac, salt, iterations, keyBits);

			HMac mac = new HMac(digestFor(pdu, digest));
			mac.init(new KeyParameter(key));
			mac.update(cipher, 0, cipher.length);
			byte[] expected = new byte[mac.getMacSize()];
			mac.doFinal(expected, 0);
			if (!Arrays.constantTimeAreEqual(expected, digest))
			{
				throw new MVIPException(MVIPException.E_DECRYPT_PDU_BAD_CIPHER,
						"Cipher digest mismatch (wrong activation code?)");
			}

			PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(
					CBCBlockCipher.newInstance(AESEngine.newInstance()));
			aes.init(false, new ParametersWithIV(new KeyParameter(key), cipher, 0, BLOCK_SIZE));
			byte[] out = new byte[aes.getOutputSize(cipher.length - BLOCK_SIZE)];
			int len = aes.processBytes(cipher, BLOCK_SIZE, cipher.length - BLOCK_SIZE, out, 0);
			len += aes.doFinal(out, len);
			byte[] secret = Arrays.copyOf(out, len);
			Arrays.fill(out, (byte) 0);
			if (secret.length == 0)
			{
				throw new MVIPException(MVIPException.E_VK_NEW_TOK_GENERAL, "Empty shared secret");
			}
			return secret;
		}
		catch (MVIPException ex)
		{
			throw ex;
		}
		catch (InvalidCipherTextException ex)
		{
			throw new MVIPException(MVIPException.E_DECRYPT_PDU_BAD_CIPHER, ex.getMessage());
		}
		catch (Exception ex)
		{
			throw new MVIPException(MVIPException.E_DECRYPT_PDU_GENERAL, ex.toString());
		}
		finally
		{
			if (key != null)
			{
				Arrays.fill(key, (byte) 0);
			}
		}
	}

	/**
	 * PBKDF2 with HMAC-SHA1 over the UTF-8 activation code.
	 */
	private static byte[] deriveKey(String ac, byte[] salt, int iterations, int keyBits)
			throws UnsupportedEncodingException
	{
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA1Digest());
		byte[] password = ac.getBytes("UTF-8");
		gen.init(password, salt, iterations);
		// The generator keeps the array, so it is wiped only after the key is made.
		byte[] key = ((KeyParameter) gen.generateDerivedParameters(keyBits)).getKey();
		Arrays.fill(password, (byte) 0);
		return key;
	}

	/**
	 * SHA-1 when the PDU says so; otherwise the parser accepted HMAC-SHA256 or HMAC-SHA512,
	 * told apart by the digest length.
	 */
	private static Digest digestFor(GetSharedSecretResponsePDU pdu, byte[] digest)
			throws MVIPException
	{
		if (pdu.cipherDigestIsSHA1())
		{
			return new SHA1Digest();
		}
		if (digest.length == 32)
		{
			return new SHA256Digest();
		}
		if (digest.length == 64)
		{
			return new SHA512Digest();
		}
		throw new MVIPException(MVIPException.E_XML_UNKNOWN_DIGEST_TYPE,
				"Digest of " + digest.length + " bytes matches no supported HMAC");
	}
}
