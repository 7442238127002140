/*
 * Stand-in for the bank's account services (part of the bank service stand-in, see BankStandIn):
 * the signed-in member's account summary, one account's details and transactions, its full
 * number, and the member's scheduled transactions, all read from the member in
 * stubs/bank-data.json. Summary and details show account numbers masked. Not the real service.
 *
 * The scheduled transactions are built from the member state that the transfer, bill pay and
 * deposit services change (each list may be missing):
 * - "scheduledTransfers": [{transId, transType (InternalTransfer, MemberTransfer, ACHTransfer),
 *   transDate (yyyy-MM-dd), transAmt, transAmtType (F, M, S), transRecurring, transFreq,
 *   transStatus, fromAccountId, toAccountId}], the shape of transfers.rest.Transfer. Names and
 *   numbers of the member's own accounts are looked up by id; for another member's or bank's
 *   account the entry carries fromAccountName/fromAccountNumber or toAccountName/toAccountNumber.
 * - "billPay": {"payments": [...], "billers": [...]} as BillPayServices keeps them: a payment with
 *   status "pending" is scheduled from its fromAccountId to its billerId.
 * - "deposits": [...] as DepositServices keeps them: a check with status "pending" is on its way
 *   to its accountId.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.banking.rest.AccountNumberOperation;
import com.ralnetra.android.banking.rest.AccountSummaryOperation;
import com.ralnetra.android.banking.rest.AmountType;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionStatus;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.Account;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountServices {

    private static final Gson GSON = new Gson();

    AccountServices(BankStandIn bank) {
        bank.serve("AccountSummary", AccountSummaryOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                JsonArray accounts = new JsonArray();
                for (JsonElement account : call.member().getAsJsonArray("accounts")) {
                    JsonObject shown = masked(account.getAsJsonObject());
                    shown.remove("transactions");
                    accounts.add(shown);
                }
                AccountSummaryOperation.Response response = new AccountSummaryOperation.Response();
                response.accountSummary.data.accounts = GSON.fromJson(accounts, Account[].class);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("AccountDetails", AccountDetailsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject account = account(call.member(), call.request(AccountDetailsOperation.Request.class).accountId);
                if (account == null) {
                    return BankStandIn.fail(AccountDetailsOperation.Response.class, "AD01", "This account is not available.");
                }
                AccountDetailsOperation.Response response = new AccountDetailsOperation.Response();
                response.accountDetails.data = GSON.fromJson(masked(account), Account.class);
                // Newest first: the details screen takes the last one as the oldest.
                Arrays.sort(response.accountDetails.data.transactions, new Comparator<Account.Transaction>() {
                    public int compare(Account.Transaction a, Account.Transaction b) {
                        return b.date.compareTo(a.date);
                    }
                });
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("AccountNumber", AccountNumberOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject account = account(call.member(), call.request(AccountNumberOperation.Request.class).accountId);
                if (account == null) {
                    return BankStandIn.fail(AccountNumberOperation.Response.class, "AD01", "This account is not available.");
                }
                AccountNumberOperation.Response response = new AccountNumberOperation.Response();
                response.accountNumber.data.accountNumber = text(account, "accountNumber");
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("ScheduledTransactions", ScheduledTransactionsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                return scheduled(call.member());
            }
        });
    }

    /** The member's transfers, pending payments and pending deposits, by date and by account. */
    private static ScheduledTransactionsOperation.Response scheduled(JsonObject member) {
        List<ScheduledTransaction> all = new ArrayList<ScheduledTransaction>();
        // Each account's own view of its scheduled transactions: the other side and the direction.
        Map<String, List<ScheduledTransaction>> byAccount = new LinkedHashMap<String, List<ScheduledTransaction>>();
        for (JsonElement element : array(member, "scheduledTransfers")) {
            JsonObject transfer = element.getAsJsonObject();
            ScheduledTransaction t = GSON.fromJson(transfer, ScheduledTransaction.class);
            t.amtType = AmountType.Debit;
            JsonObject from = account(member, t.fromAccountId);
            JsonObject to = account(member, t.toAccountId);
            if (from != null) {
                t.fromAccountName = text(from, "productName");
                t.fromNickname = text(from, "nickname");
                t.fromAccountNumber = mask(text(from, "accountNumber"));
                t.fromProductGroup = text(from, "productGroup");
            }
            if (to != null) {
                t.toAccountName = text(to, "productName");
                t.toNickname = text(to, "nickname");
                t.toAccountNumber = mask(text(to, "accountNumber"));
                t.toProductGroup = text(to, "productGroup");
            }
            all.add(t);
            if (from != null) {
                add(byAccount, t.fromAccountId, t, AmountType.Debit, t.toAccountId, t.toAccountName, t.toNickname, t.toAccountNumber, t.toProductGroup);
            }
            if (to != null) {
                add(byAccount, t.toAccountId, t, AmountType.Credit, t.fromAccountId, t.fromAccountName, t.fromNickname, t.fromAccountNumber, t.fromProductGroup);
            }
        }
        JsonObject billPay = member.has("billPay") ? member.getAsJsonObject("billPay") : new JsonObject();
        for (JsonElement element : array(billPay, "payments")) {
            JsonObject payment = element.getAsJsonObject();
            JsonObject from = account(member, text(payment, "fromAccountId"));
            JsonObject biller = find(array(billPay, "billers"), "billerId", text(payment, "billerId"));
            if (!"pending".equals(text(payment, "status")) || from == null || biller == null) {
                continue;
            }
            ScheduledTransaction t = transaction(TransactionType.PendingPayment, text(payment, "date"), text(payment, "paymentId"),
                    payment.get("amount").getAsDouble(), AmountType.Debit);
            t.eBillId = text(payment, "eBillId");
            t.fromAccountId = text(from, "accountId");
            t.fromAccountName = text(from, "productName");
            t.fromNickname = text(from, "nickname");
            t.fromAccountNumber = mask(text(from, "accountNumber"));
            t.toAccountId = text(biller, "billerId");
            t.toAccountName = text(biller, "billerName");
            t.toNickname = text(biller, "billerNickname");
            t.toAccountNumber = text(biller, "billerAcctNum");
            all.add(t);
            add(byAccount, t.fromAccountId, t, AmountType.Debit, t.toAccountId, t.toAccountName, t.toNickname, t.toAccountNumber, null);
        }
        for (JsonElement element : array(member, "deposits")) {
            JsonObject deposit = element.getAsJsonObject();
            JsonObject to = account(member, text(deposit, "accountId"));
            if (!"pending".equals(text(deposit, "status")) || to == null) {
                continue;
            }
            ScheduledTransaction t = transaction(TransactionType.PendingDeposit, text(deposit, "date").substring(0, 10),
                    text(deposit, "depositId"), deposit.get("amount").getAsDouble(), AmountType.Credit);
            t.transDesc = "Mobile Deposit";
            t.toAccountId = text(to, "accountId");
            t.toAccountName = text(to, "productName");
            t.toNickname = text(to, "nickname");
            t.toAccountNumber = mask(text(to, "accountNumber"));
            all.add(t);
            add(byAccount, t.toAccountId, t, AmountType.Credit, null, null, null, null, null);
        }
        ScheduledTransactionsOperation.Response response = new ScheduledTransactionsOperation.Response();
        response.scheduledTransactions.data.transactions = byDate(all);
        List<TransactionAccount> accounts = new ArrayList<TransactionAccount>();
        for (Map.Entry<String, List<ScheduledTransaction>> entry : byAccount.entrySet()) {
            TransactionAccount account = new TransactionAccount();
            account.detailAccountId = entry.getKey();
            account.transactions = byDate(entry.getValue());
            accounts.add(account);
        }
        response.scheduledTransactions.data.accounts = accounts.toArray(new TransactionAccount[accounts.size()]);
        return BankStandIn.succeed(response);
    }

    /** A pending payment or deposit of a fixed amount. */
    private static ScheduledTransaction transaction(TransactionType type, String date, String id, double amount, AmountType direction) {
        ScheduledTransaction t = new ScheduledTransaction();
        t.transType = type;
        t.transDate = date;
        t.transId = id;
        t.transAmt = amount;
        t.transAmtType = TransAmountType.F;
        t.transStatus = TransactionStatus.Pending;
        t.amtType = direction;
        return t;
    }

    /** Lists a copy of the transaction under the account, as that account sees it. */
    private static void add(Map<String, List<ScheduledTransaction>> byAccount, String accountId, ScheduledTransaction t,
            AmountType direction, String otherId, String otherName, String otherNickname, String otherNumber, String otherGroup) {
        ScheduledTransaction seen = GSON.fromJson(GSON.toJson(t), ScheduledTransaction.class);
        seen.amtType = direction;
        seen.accountId = otherId;
        seen.accountName = otherName;
        seen.nickname = otherNickname;
        seen.accountNumber = otherNumber;
        seen.productGroup = otherGroup;
        if (!byAccount.containsKey(accountId)) {
            byAccount.put(accountId, new ArrayList<ScheduledTransaction>());
        }
        byAccount.get(accountId).add(seen);
    }

    private static ScheduledTransaction[] byDate(List<ScheduledTransaction> transactions) {
        Collections.sort(transactions, new Comparator<ScheduledTransaction>() {
            public int compare(ScheduledTransaction a, ScheduledTransaction b) {
                return a.transDate.compareTo(b.transDate);
            }
        });
        return transactions.toArray(new ScheduledTransaction[transactions.size()]);
    }

    /** The member's own account with this id, or null. */
    private static JsonObject account(JsonObject member, String accountId) {
        return find(member.getAsJsonArray("accounts"), "accountId", accountId);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A copy of the account showing only the last four digits of its number. */
    private static JsonObject masked(JsonObject account) {
        JsonObject copy = account.deepCopy();
        copy.addProperty("accountNumber", mask(text(account, "accountNumber")));
        return copy;
    }

    private static String mask(String number) {
        return "x" + number.substring(Math.max(0, number.length() - 4));
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
