/*
 * Holds the application's in-memory caches of REST operation requests, responses and keyed data,
 * each an LruCache bounded by entry count. Requests and responses are keyed by their concrete
 * class, so each class has at most one cached instance and a newer put replaces the older. The
 * put, get and evict methods work on single entries, while evictAll and the clear methods drop
 * groups. onSaveInstanceState and onRestoreInstanceState carry all three caches through a Bundle
 * as HashMaps, and restoring also feeds URLs from the configuration responses to the URL factory.
 */
package com.ralnetra.android.manager.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ralnetra.android.auth.rest.MFARiskChallengeOperation;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollGetOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollPostOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.OperationRequest;
import com.ralnetra.android.common.rest.Operation.OperationResponse;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.config.receiver.UrlFactoryFromService;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.creditcard.rest.ApplyCreditCardOperation;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.rest.Transfer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RestManager {

	private static final String TAG = RestManager.class.getSimpleName();

	/**
	 * Capacities are counted in entries because sizeOf is not overridden; for example, storing a
	 * sixth distinct request class evicts the least recently used of the five already held.
	 */
	private static final int MAX_REQUEST_SIZE = 5;
	private static final int MAX_RESPONSE_SIZE = 50;
	private static final int MAX_DATA_SIZE = 100;
	
	private static final String EXTRA_REQUESTS_STATE = "extra_requests_state";
	private static final String EXTRA_RESPONSES_STATE = "extra_responses_state";
	private static final String EXTRA_DATA_STATE = "extra_data_state";

	/**
	 * Used only during restore, to reach the application context for the URL factory and the
	 * config response lookups.
	 */
	private Context context;

	/**
	 * Keyed by the concrete class of each stored object, not by instance, so two requests of one
	 * class cannot coexist.
	 */
	private LruCache<Class<? extends OperationRequest>, OperationRequest> requests;
	private LruCache<Class<? extends OperationResponse>, OperationResponse> responses;
	/**
	 * Holds plain data such as account, bill, payment and transfer arrays, one value per CacheKey.
	 */
	private LruCache<CacheKey, Object> dataCache;
	

	public RestManager(Context context) {
		this.context = context;
		requests = new LruCache<Class<? extends OperationRequest>, OperationRequest>(
				MAX_REQUEST_SIZE);
		responses = new LruCache<Class<? extends OperationResponse>, OperationResponse>(
				MAX_RESPONSE_SIZE);
		dataCache = new LruCache<CacheKey, Object>(MAX_DATA_SIZE);
	}

	public void onSaveInstanceState(Bundle outState) {
		// snapshot() copies the entries into a map ordered from least to most recently used;
		// wrapping it in a HashMap gives a Serializable value for the Bundle, but that access
		// order is not kept.
		HashMap<CacheKey, Object> dataHashMap = new HashMap<CacheKey, Object>(dataCache.snapshot());
		outState.putSerializable(EXTRA_DATA_STATE, dataHashMap);
		
		HashMap<Class<? extends OperationRequest>, OperationRequest> requestsHashMap = new HashMap<Class<? extends OperationRequest>, OperationRequest>(requests.snapshot());
		outState.putSerializable(EXTRA_REQUESTS_STATE, requestsHashMap);
		
		HashMap<Class<? extends OperationResponse>, OperationResponse> responsesHashMap = new HashMap<Class<? extends OperationResponse>, OperationResponse>(responses.snapshot());
		outState.putSerializable(EXTRA_RESPONSES_STATE, responsesHashMap);
	}

	/**
	 * Reverses onSaveInstanceState. All three restores sit inside the null check on the data map,
	 * so a Bundle without that map restores no requests or responses either.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		HashMap<CacheKey, Object> dataHashMap = (HashMap<CacheKey, Object>) savedInstanceState.getSerializable(EXTRA_DATA_STATE);
		
		if (dataHashMap != null) {
			Set<CacheKey> dataKeys = dataHashMap.keySet();
			Iterator<CacheKey> iterator = dataKeys.iterator();
			
			while (iterator.hasNext()) {
				CacheKey dataKey = iterator.next();
				Object data = dataHashMap.get(dataKey);
				Parcelable[] parcelables = (Parcelable[]) data;
				
				// Parcelable arrays come back untyped and must be copied into arrays of the concrete type
				switch (dataKey)
				{
				// For example, a restored array of three parcelables becomes a new Account[3]
				// holding the same three objects in the same order; MEMBERACCOUNTS below is copied
				// the same way.
				case ACHACCOUNTS:
					Account[] achAccounts = null;
					if (parcelables != null) {
						achAccounts = new Account[parcelables.length];
						for (int i = 0; i < parcelables.length; i++) {
							achAccounts[i] = (Account) parcelables[i];
						}
					}
					dataCache.put(dataKey, achAccounts);
					break;
				case EBILLS:
					Ebill[] ebills = null;
					if (parcelables != null) {
						ebills = new Ebill[parcelables.length];
						for (int i = 0; i < parcelables.length; i++) {
							ebills[i] = (Ebill) parcelables[i];
						}
					}
					dataCache.put(dataKey, ebills);
					break;
				case FUTURE_TRANSFERS:
					Transfer[] transfers = null;
					if (parcelables != null) {
						transfers = new Transfer[parcelables.length];
						for (int i = 0; i < parcelables.length; i++) {
							transfers[i] = (Transfer) parcelables[i];
						}
					}
					dataCache.put(dataKey, transfers);
					break;
				case MEMBERACCOUNTS:
					Account[] memberAccounts = null;
					if (parcelables != null) {
						memberAccounts = new Account[parcelables.length];
						for (int i = 0; i < parcelables.length; i++) {
							memberAccounts[i] = (Account) parcelables[i];
						}
					}
					dataCache.put(dataKey, memberAccounts);
					break;
				case PENDING_PAYMENTS:
					Payment[] payments = null;
					if (parcelables != null) {
						payments = new Payment[parcelables.length];
						for (int i = 0; i < parcelables.length; i++) {
							payments[i] = (Payment) parcelables[i];
						}
					}
					dataCache.put(dataKey, payments);
					break;
				// BILLERS, DEBITCARD_DATA and any other key without a case land here and are put
				// back as the object read from the Bundle, with no conversion.
				default:
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "No case for restoring dataCache value with key " + dataKey.toString());
					}
					dataCache.put(dataKey, data);
					break;
				
				}
			}
		
			// Request and response objects need no conversion; re-inserting them through put keeps
			// the entry-count limits of the caches in force.
			HashMap<Class<? extends OperationRequest>, OperationRequest> requestsHashMap = (HashMap<Class<? extends OperationRequest>, OperationRequest>) savedInstanceState.getSerializable(EXTRA_REQUESTS_STATE);
			
			Set<Class<? extends OperationRequest>> requestKeys = requestsHashMap.keySet();
			Iterator<Class<? extends OperationRequest>> requestIterator = requestKeys.iterator();
			
			while (requestIterator.hasNext()) {
				Class<? extends OperationRequest> requestKey = requestIterator.next();
				requests.put(requestKey, requestsHashMap.get(requestKey));
			}
			
			HashMap<Class<? extends OperationResponse>, OperationResponse> responsesHashMap = (HashMap<Class<? extends OperationResponse>, OperationResponse>) savedInstanceState.getSerializable(EXTRA_RESPONSES_STATE);
			
			Set<Class<? extends OperationResponse>> responseKeys = responsesHashMap.keySet();
			Iterator<Class<? extends OperationResponse>> responseIterator = responseKeys.iterator();
			
			while (responseIterator.hasNext()) {
				Class<? extends OperationResponse> responseKey = responseIterator.next();
				responses.put(responseKey, responsesHashMap.get(responseKey));
			}
			
			// After the caches are refilled, the pre-auth and post-auth config responses are
			// fetched through OperationIntentFactory, and each one that is not null has its URLs
			// added to the URL factory.
			UrlFactoryFromService urlFactory = UrlFactoryFromService.getInstance(context.getApplicationContext());
			PreAuthConfigOperation.Response preAuthConfigResponse = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), PreAuthConfigOperation.Response.class);
			if (preAuthConfigResponse != null)
				urlFactory.addUrls(preAuthConfigResponse);
			PostAuthConfigOperation.Response postAuthConfigResponse = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), PostAuthConfigOperation.Response.class);
			if (postAuthConfigResponse != null)
				urlFactory.addUrls(postAuthConfigResponse);
		}
	}
	
	/**
	 * Drops every entry from all three caches; LogoutBroadcastReceiver calls this.
	 */
	public void evictAll() {
		requests.evictAll();
		responses.evictAll();
		dataCache.evictAll();
	}

	/**
	 * Replaces any cached request of the same concrete class. Locking the cache object serialises
	 * this with evictRequest, which locks the same object.
	 */
	public void put(OperationRequest request) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Storing " + request + " into the cache");
		}
		synchronized (requests) {
			requests.put(request.getClass(), request);
		}
	}

	/**
	 * Keyed by response.getClass(), so getResponse finds it only when called with that exact
	 * class, not a superclass.
	 */
	public void put(OperationResponse response) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Storing " + response + " into the cache");
		}
		synchronized (responses) {
			responses.put(response.getClass(), response);
		}
	}
	
	/**
	 * A second put under the same key replaces the first value and makes it the most recently
	 * used.
	 */
	public void put(CacheKey key, Object data) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Storing " + data + " into the cache with key " + key);
		}
		synchronized (dataCache) {
			dataCache.put(key, data);
		}
	}

	/**
	 * Returns null when no request of exactly this class is cached, including after eviction or
	 * after it was pushed out by capacity.
	 */
	public OperationRequest getRequest(
			Class<? extends OperationRequest> clazz) {
		return requests.get(clazz);
	}

	/**
	 * The unchecked cast holds because each response is stored under its own class, so any value
	 * found for clazz is an instance of T.
	 */
	@SuppressWarnings("unchecked")
	public <T extends OperationResponse> T getResponse(Class<T> clazz) {
		return (T) responses.get(clazz);
	}
	
	/**
	 * Callers cast the result themselves; after a restore, keys with a typed case hold arrays of
	 * that concrete element type.
	 */
	public Object getData(CacheKey key) {
		return dataCache.get(key);
	}

	/**
	 * The lock covers only the removal, and the debug line is written only when an entry was
	 * actually present.
	 */
	public void evictResponse(Class<? extends OperationResponse> clazz) {
		OperationResponse response;

		synchronized (responses) {
			response = responses.remove(clazz);
		}

		if (Log.isLoggable(TAG, Log.DEBUG) && response != null) {
			Log.d(TAG, "Evicting object for " + clazz);
		}
	}

	public void evictRequest(Class<? extends OperationRequest> clazz) {
		OperationRequest request;

		synchronized (requests) {
			request = requests.remove(clazz);
		}

		if (Log.isLoggable(TAG, Log.DEBUG) && request != null) {
			Log.d(TAG, "Evicting object for " + clazz);
		}
	}
	
	/**
	 * Same pattern as evictResponse; a key with no entry leaves the cache unchanged and logs
	 * nothing.
	 */
	public void evictData(CacheKey key) {
		Object data;
		
		synchronized (dataCache) {
			data = dataCache.remove(key);
		}
		
		if (Log.isLoggable(TAG, Log.DEBUG) && data != null) {
			Log.d(TAG, "Evicting object for " + key);
		}
	}
	
	/**
	 * Removes the request and response of both credit-card operations and leaves every other
	 * cached entry in place.
	 */
	public void clearCreditCardRequestsResponses() {
		evictRequest(ApplicantInfoPostOperation.Request.class);
		evictResponse(ApplicantInfoPostOperation.Response.class);
		evictRequest(ApplyCreditCardOperation.Request.class);
		evictResponse(ApplyCreditCardOperation.Response.class);
	}
	
	/**
	 * Clears the bill-pay eligibility and enrolment operations together with both MFA risk
	 * operations, first the requests, then the responses.
	 */
	public void clearBillPayRequestsResponses() {
		evictRequest(BillPayEligibilityOperation.Request.class);
		evictRequest(BillPayEnrollGetOperation.Request.class);
		evictRequest(BillPayEnrollPostOperation.Request.class);
		evictRequest(MFARiskCheckOperation.Request.class);
		evictRequest(MFARiskChallengeOperation.Request.class);
		
		evictResponse(BillPayEligibilityOperation.Response.class);
		evictResponse(BillPayEnrollGetOperation.Response.class);
		evictResponse(BillPayEnrollPostOperation.Response.class);
		evictResponse(MFARiskCheckOperation.Response.class);
		evictResponse(MFARiskChallengeOperation.Response.class);
	}

}
