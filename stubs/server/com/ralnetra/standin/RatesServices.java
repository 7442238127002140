/*
 * Stand-in for the bank's rates service (part of the bank service stand-in, see BankStandIn): the
 * products of stubs/bank-data.json with their groups, featured flags, term rates, disclosures,
 * promos, effective dates and rate history, served without a session. Not the real service.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.rates.rest.Product;
import com.ralnetra.android.rates.rest.RatesOperation;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

class RatesServices {

    RatesServices(final BankStandIn bank) {
        bank.serve("Rates", new Service() {
            public Operation.OperationResponse handle(Call call) {
                RatesOperation.Response response = new RatesOperation.Response();
                response.productInfo.data.products = new Gson().fromJson(bank.data.get("rates"), Product[].class);
                return BankStandIn.succeed(response);
            }
        });
    }
}
