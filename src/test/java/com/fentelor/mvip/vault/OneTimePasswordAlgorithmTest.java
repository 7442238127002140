/*
 * Checks OneTimePasswordAlgorithm's HOTP values, its checksum digit and fixed truncation offset,
 * and how calculateMovingFactor turns milliseconds into whole time steps.
 */
package com.fentelor.mvip.vault;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * HOTP values from RFC 4226 appendix D and the time-step rule.
 */
public class OneTimePasswordAlgorithmTest
{
	private static final byte[] SECRET = "12345678901234567890".getBytes();

	@Test
	public void rfc4226AppendixDValues()
	{
		String[] expected = { "755224", "287082", "359152", "969429", "338314",
				"254676", "287922", "162583", "399871", "520489" };
		for (int counter = 0; counter < expected.length; counter++)
		{
			assertEquals("counter " + counter, expected[counter],
					OneTimePasswordAlgorithm.generateOTP(SECRET, counter, 6, false, 16));
		}
	}

	@Test
	public void checksumDigitAndFixedOffset()
	{
		// Luhn digit of 755224 is 3.
		assertEquals("7552243", OneTimePasswordAlgorithm.generateOTP(SECRET, 0, 6, true, -1));
		// Counter 0 HMAC (appendix D) cc93cf1850...: offset 1 reads 0x13cf1850 = 332339280.
		assertEquals("339280", OneTimePasswordAlgorithm.generateOTP(SECRET, 0, 6, false, 1));
	}

	@Test
	public void movingFactorCountsWholeTimeSteps()
	{
		assertEquals(0, OneTimePasswordAlgorithm.calculateMovingFactor(29999L, 30));
		assertEquals(1, OneTimePasswordAlgorithm.calculateMovingFactor(59999L, 30));
		assertEquals(2, OneTimePasswordAlgorithm.calculateMovingFactor(60000L, 30));
		// 1700000000000 ms is 1700000000 s; divided by 30 that is 56666666.67, cut down to
		// 56666666.
		assertEquals(56666666L, OneTimePasswordAlgorithm.calculateMovingFactor(1700000000000L, 30));
	}
}
