package com.fentelor.mvip.vault;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC-SHA1 one-time passwords (HOTP, RFC 4226), counted in time steps.
 */
public final class OneTimePasswordAlgorithm
{
	private OneTimePasswordAlgorithm()
	{
	}

	/**
	 * The moving factor is the number of whole time steps in the given time.
	 * @param timeInMillis the time in milliseconds, e.g. 59,000
	 * @param timeStep the length of one step in seconds, e.g. 30
	 * @return the time-step counter, e.g. 1
	 */
	public static long calculateMovingFactor(long timeInMillis, int timeStep)
	{
		if (timeStep <= 0)
		{
			throw new IllegalArgumentException("time step must be positive: " + timeStep);
		}
		return timeInMillis / (timeStep * 1000L);
	}

	/**
	 * Computes the HOTP value of a secret and counter.
	 * @param secret the shared secret, the HMAC-SHA1 key
	 * @param movingFactor the counter, hashed as 8 bytes, most significant first
	 * @param codeDigits the number of digits before any checksum digit (1 to 9)
	 * @param addChecksum true to append a Luhn check digit
	 * @param truncationOffset 0 to 15 picks a fixed offset into the HMAC; any other value means
	 *        dynamic truncation (the low nibble of the last HMAC byte)
	 * @return the code, padded with leading zeros to codeDigits (+1 with the checksum) digits
	 */
	public static String generateOTP(byte[] secret, long movingFactor, int codeDigits,
			boolean addChecksum, int truncationOffset)
	{
		if (codeDigits < 1 || codeDigits > 9)
		{
			throw new IllegalArgumentException("code digits must be 1 to 9: " + codeDigits);
		}
		byte[] text = new byte[8];
		long counter = movingFactor;
		for (int i = text.length - 1; i >= 0; i--)
		{
			text[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}

		HMac mac = new HMac(new SHA1Digest());
		mac.init(new KeyParameter(secret));
		mac.update(text, 0, text.length);
		byte[] hash = new byte[mac.getMacSize()];
		mac.doFinal(hash, 0);

		int offset = hash[hash.length - 1] & 0xf;
		if (0 <= truncationOffset && truncationOffset < hash.length - 4)
		{
			offset = truncationOffset;
		}
		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8)
				| (hash[offset + 3] & 0xff);

		long modulus = 1;
		for (int i = 0; i < codeDigits; i++)
		{
			modulus *= 10;
		}
		long otp = binary % modulus;
		int digits = codeDigits;
		if (addChecksum)
		{
			otp = otp * 10 + luhnCheckDigit(otp, codeDigits);
			digits++;
		}

		StringBuilder result = new StringBuilder(Long.toString(otp));
		while (result.length() < digits)
		{
			result.insert(0, '0');
		}
		return result.toString();
	}

	/**
	 * The Luhn check digit of a number of the given length: from the rightmost digit, every
	 * second digit is doubled (9 subtracted above 9) and the digit brings the sum to a multiple
	 * of ten, e.g. 755224 gives 3.
	 */
	private static int luhnCheckDigit(long number, int digits)
	{
		int sum = 0;
		boolean doubleIt = true;
		for (int i = 0; i < digits; i++)
		{
			int digit = (int) (number % 10);
			number /= 10;
			if (doubleIt)
			{
				digit *= 2;
				if (digit > 9)
				{
					digit -= 9;
				}
			}
			sum += digit;
			doubleIt = !doubleIt;
		}
		return (10 - sum % 10) % 10;
	}
}
