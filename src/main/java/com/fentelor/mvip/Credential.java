/*
 * Holds a one-time-password credential: an id, a secret, a time step and an effective creation
 * time that offsets the device clock. The constructor that takes a response PDU derives this
 * offset from the server time or the clock drift. resetServerTime can recompute it later.
 * getNextSecurityCode subtracts the offset from the current time to build a six-digit code and
 * stores the moving factor it used.
 */
package com.fentelor.mvip;

import com.fentelor.mvip.net.GetSharedSecretResponsePDU;
import com.fentelor.mvip.vault.OneTimePasswordAlgorithm;

import java.util.Calendar;

public class Credential
{

	public Credential(String credentialId, byte[] secret, long timeFactor)
	{
		m_strCredId = credentialId;
		m_bySecret = new byte[secret.length];
		// The secret is copied so that later changes to the caller's array do not alter the stored
		// secret.
		System.arraycopy(secret, 0, m_bySecret, 0, m_bySecret.length);
		m_lMovingFactor = timeFactor;
		m_lEffectiveTimeOfCreation = 0;
		m_nTimeStep = 30;
	}

	public Credential(GetSharedSecretResponsePDU inPdu)
	{
		m_strCredId = inPdu.getTokenId();
		m_bySecret = inPdu.getCipherText();
		m_lMovingFactor = 0;
		m_lEffectiveTimeOfCreation = inPdu.getTimeOfCreation();
		m_nTimeStep = inPdu.getTimeStep();
		m_lServerTime = inPdu.getServerTimeInMillis();
		// 24 * 60 * 60 * 1000 is one day in milliseconds. Only a server time above that is treated
		// as absolute UTC, so the offset becomes device time minus server time.
		if(m_lServerTime > 24 * 60 * 60 * 1000)// we have to use server UTC time 
		{
			m_lEffectiveTimeOfCreation = getEffectiveCurrentTime() - m_lServerTime;
		} else
		{// we have to use clock drift time. You should make sure the device have accurate time.
			int clockDrift = inPdu.getClockDrift();
			if(clockDrift > 0)
			{
				clockDrift = clockDrift * 1000;
				// The drift is scaled from seconds to milliseconds, and only a positive drift is
				// added.
				m_lEffectiveTimeOfCreation += clockDrift;
			}
		}
		inPdu.clear();
	}
	
	public void resetServerTime(long utc)
	{
		m_lServerTime = utc;
		if(m_lServerTime > 24 * 60 * 60 * 1000)// we have to use server UTC time
		{
			m_lEffectiveTimeOfCreation = getEffectiveCurrentTime() - m_lServerTime;
		}
	}
	
	public boolean isProvisioned()
	{
		return m_bySecret != null&& m_bySecret.length > 0;
	}



	public String getCredentialId()
	{
		return m_strCredId;
	}

	public byte[] getSecret()
	{
		byte[] byResult = new byte[m_bySecret.length];
		System.arraycopy(m_bySecret, 0, byResult, 0, byResult.length);
		return byResult;
	}

	public long getTimeFactor()
	{
		return m_lMovingFactor;
	}
	
	public int getTimeStep()
	{
		return m_nTimeStep;
	}
	
	public long getTimeOfCreation()
	{
		return m_lEffectiveTimeOfCreation;
	}

	public String getNextSecurityCode()
	{
		long curTime = getEffectiveCurrentTime();
		// For example, a device time of 5000 with an offset of 2000 gives an rt of 3000.
		long rt =  curTime - m_lEffectiveTimeOfCreation;// use time drift
		long lMovingFactor = OneTimePasswordAlgorithm.calculateMovingFactor(rt, m_nTimeStep);
		String strOtp = OneTimePasswordAlgorithm.generateOTP(m_bySecret, lMovingFactor, 6, false, 16);
		m_lMovingFactor = lMovingFactor;
		return strOtp;
	}
	
	public static long getEffectiveCurrentTime()
	{
		Calendar now = Calendar.getInstance();
		long curTime = now.getTime().getTime();
		return curTime;
	}
	
	private String m_strCredId;
	private byte[] m_bySecret;
	private long m_lMovingFactor;
	private long m_lEffectiveTimeOfCreation;
	private int m_nTimeStep;
    public long m_lServerTime;
}
