/*
 * Lists the keys under which RestManager caches plain data objects.
 */
package com.ralnetra.android.manager.rest;

public enum CacheKey {
	EBILLS,
	PENDING_PAYMENTS,
	FUTURE_TRANSFERS,
	MEMBERACCOUNTS,
	ACHACCOUNTS,
	BILLERS,
	DEBITCARD_DATA,
}
