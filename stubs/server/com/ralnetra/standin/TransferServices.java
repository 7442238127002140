/*
 * Stand-in for the bank's transfer services (part of the bank service stand-in, see BankStandIn):
 * transfers between the signed-in member's accounts, to other members' accounts and to and from
 * accounts at other banks (ACH), the scheduled transfers (list, change, cancel), the member and
 * external accounts a member has added, and balance transfers to the member's card, all on the
 * member in stubs/bank-data.json. Not the real service.
 *
 * A transfer moves the money at once when it is not recurring, not ACH, and dated today or
 * earlier (New York time): the balances of the member's "accounts" change (a deposit account
 * gains or loses the amount, a card, loan or credit line owes less or more) and each account gets
 * a transaction. Otherwise it joins the member's "scheduledTransfers", in the shape the accounts
 * stand-in reads ({transId, transType, transDate, transAmt, transAmtType, transRecurring,
 * transFreq, transStatus, fromAccountId, toAccountId}, plus startDate, dayMonth1/2 and, for
 * another member's or bank's account, toAccountName/toAccountNumber or the from ones).
 * "memberPayees" holds the other members' accounts the member added ({accountId, accountNumber,
 * accountOwner, productName, productGroup}; an accountId of "M" + another member's own accountId is credited
 * there); "achAccounts" the accounts at other banks ({accountId, fiName, accountNumber,
 * accountOwner, routingNumber}). Members are found by their "email". The data's "achCutOffTime"
 * (HH.mm.ss, New York time) is the day's ACH cut-off. Which accounts an account may send to
 * follows from the product groups: deposit accounts to any account taking transfers, cards and
 * credit lines only to deposit accounts.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionStatus;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.rest.ACHAccountListOperation;
import com.ralnetra.android.transfers.rest.ACHAccountRemoveOperation;
import com.ralnetra.android.transfers.rest.CCBalanceTransferOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersDeleteOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersUpdateOperation;
import com.ralnetra.android.transfers.rest.M2MTransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.MemberAccountCreateOperation;
import com.ralnetra.android.transfers.rest.MemberAccountEmailSearchOperation;
import com.ralnetra.android.transfers.rest.MemberAccountListOperation;
import com.ralnetra.android.transfers.rest.MemberAccountRemoveOperation;
import com.ralnetra.android.transfers.rest.Transfer;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class TransferServices {

    private static final Gson GSON = new Gson();
    private static final List<String> DEPOSIT_GROUPS = Arrays.asList("SH", "SK", "OS", "SC", "IR");
    private static final List<String> SAVINGS_GROUPS = Arrays.asList("SH", "OS");
    private static final List<String> LOAN_GROUPS = Arrays.asList("IL", "AC", "VL", "MT", "HE", "NV");
    /** Member searches by email that find no one, after which the search is locked (NB40). */
    static final int MAX_FAILED_SEARCHES = 3;

    private final BankStandIn bank;

    TransferServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("TransferEligibleAccounts", TransferEligibleAccountsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                TransferEligibleAccountsOperation.Response response = new TransferEligibleAccountsOperation.Response();
                response.transferAccounts.data.accounts = own(call.member(), null);
                response.transferAccounts.data.nextTransferDate = day(1);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("Transfer", TransferOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return transfer(call.member(), call.request(TransferOperation.Request.class));
            }
        });
        bank.serve("FutureTransfers", FutureTransfersOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                FutureTransfersOperation.Response response = new FutureTransfersOperation.Response();
                response.scheduledTransfers.data.transfers = scheduled(call.member());
                response.scheduledTransfers.data.nextTransferDate = day(1);
                response.scheduledTransfers.data.cutOffTime = cutOff();
                response.scheduledTransfers.data.earliestAchDate = day(0);
                response.scheduledTransfers.data.nextAchDate = day(1);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("FutureTransfersUpdate", FutureTransfersUpdateOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return update(call.member(), call.request(FutureTransfersUpdateOperation.Request.class));
            }
        });
        bank.serve("FutureTransfersDelete", FutureTransfersDeleteOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                FutureTransfersDeleteOperation.Request request = call.request(FutureTransfersDeleteOperation.Request.class);
                FutureTransfersDeleteOperation.Response response = new FutureTransfersDeleteOperation.Response();
                JsonObject found = find(array(call.member(), "scheduledTransfers"), "transId", request.transId);
                if (found == null || "InProcess".equals(text(found, "transStatus"))) {
                    return BankStandIn.fail(FutureTransfersDeleteOperation.Response.class, "NB03",
                            "This transfer is already being processed and can no longer be cancelled.");
                }
                array(call.member(), "scheduledTransfers").remove(found);
                response.deleteTransfer.data.transfers = scheduled(call.member());
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("M2MTransferEligibleAccounts", M2MTransferEligibleAccountsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                M2MTransferEligibleAccountsOperation.Response response = new M2MTransferEligibleAccountsOperation.Response();
                response.transferMemberAccounts.data.accounts = withPayees(call.member());
                response.transferMemberAccounts.data.nextTransferDate = day(1);
                if (array(call.member(), "memberPayees").size() == 0) {
                    response.transferMemberAccounts.data.statusDetails = new StatusDetail[] { detail("NB09",
                            "You have not added any member accounts yet.") };
                }
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("MemberAccountList", MemberAccountListOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                MemberAccountListOperation.Response response = new MemberAccountListOperation.Response();
                response.memberAccount.data.memberAccounts = others(call.member(), "memberPayees", AccountType.Member, null);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("MemberAccountRemove", MemberAccountRemoveOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                String accountId = call.request(MemberAccountRemoveOperation.Request.class).accountId;
                array(call.member(), "memberPayees").remove(find(array(call.member(), "memberPayees"), "accountId", accountId));
                MemberAccountRemoveOperation.Response response = new MemberAccountRemoveOperation.Response();
                response.memberAccount.data.memberAccounts = others(call.member(), "memberPayees", AccountType.Member, null);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("MemberAccountEmailSearch", MemberAccountEmailSearchOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                return search(call, call.request(MemberAccountEmailSearchOperation.Request.class).emailAddress);
            }
        });
        bank.serve("MemberAccountCreate", MemberAccountCreateOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return create(call, call.request(MemberAccountCreateOperation.Request.class));
            }
        });
        bank.serve("ACHAccountList", ACHAccountListOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                ACHAccountListOperation.Response response = new ACHAccountListOperation.Response();
                achList(call.member(), response.achAccount.data);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("ACHAccountRemove", ACHAccountRemoveOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                String accountId = call.request(ACHAccountRemoveOperation.Request.class).accountId;
                ACHAccountRemoveOperation.Response response = new ACHAccountRemoveOperation.Response();
                if (find(array(call.member(), "scheduledTransfers"), "fromAccountId", accountId) != null
                        || find(array(call.member(), "scheduledTransfers"), "toAccountId", accountId) != null) {
                    response.achAccount.data.statusDetails = new StatusDetail[] { detail("NB37",
                            "This account has scheduled transfers. Cancel them before removing the account.") };
                } else {
                    array(call.member(), "achAccounts").remove(find(array(call.member(), "achAccounts"), "accountId", accountId));
                }
                ACHAccountListOperation.Response.Payload.Data list = new ACHAccountListOperation.Response.Payload.Data();
                achList(call.member(), list);
                response.achAccount.data.accounts = list.accounts;
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CCBalanceTransfer", CCBalanceTransferOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return balanceTransfer(call.member(), call.request(CCBalanceTransferOperation.Request.class));
            }
        });
    }

    private Operation.OperationResponse transfer(JsonObject member, TransferOperation.Request request) throws Exception {
        boolean ach = request.transferType == TransferOperation.Request.TransferType.ACHTransfer;
        boolean m2m = request.transferType == TransferOperation.Request.TransferType.M2M;
        JsonObject from = ach ? other(member, "achAccounts", request.fromAccountId) : null;
        from = from != null ? from : account(member, request.fromAccountId);
        JsonObject to = m2m ? other(member, "memberPayees", request.toAccountId)
                : ach && other(member, "achAccounts", request.toAccountId) != null ? other(member, "achAccounts", request.toAccountId)
                : account(member, request.toAccountId);
        if (from == null || to == null || from == to || !allowed(member, from, to, m2m)) {
            return BankStandIn.fail(TransferOperation.Response.class, "NB05", "A transfer between these accounts is not allowed.");
        }
        String limit = outOfLimits(from, to, m2m ? "M2M" : ach ? "Ach" : "Internal", request.transferAmount);
        if (limit != null) {
            return BankStandIn.fail(TransferOperation.Response.class, "NB08", limit);
        }
        boolean recurring = request.transFreq != null && request.transFreq != TransferFrequency.Manually;
        TransferOperation.Response response = new TransferOperation.Response();
        if (!ach && !recurring && request.transferDate.compareTo(day(0)) <= 0) {
            if (available(from) < request.transferAmount) {
                return BankStandIn.fail(TransferOperation.Response.class, "NB04",
                        "The account you are transferring from does not have enough funds for this transfer.");
            }
            move(member, from, to, request.transferAmount, m2m);
            response.transfer.data.confirmationNumber = nextId("C");
        } else {
            JsonObject scheduled = new JsonObject();
            scheduled.addProperty("transId", nextId("T"));
            scheduled.addProperty("transType", (m2m ? TransactionType.MemberTransfer : ach ? TransactionType.ACHTransfer
                    : TransactionType.InternalTransfer).name());
            scheduled.addProperty("transDate", request.transferDate);
            scheduled.addProperty("startDate", request.transferDate);
            scheduled.addProperty("transAmt", request.transferAmount);
            scheduled.addProperty("transAmtType", (request.transAmtType == null ? TransAmountType.F : request.transAmtType).name());
            scheduled.addProperty("transRecurring", recurring);
            scheduled.addProperty("transFreq", (request.transFreq == null ? TransferFrequency.Manually : request.transFreq).name());
            scheduled.addProperty("dayMonth1", request.dayMonth1);
            scheduled.addProperty("dayMonth2", request.dayMonth2);
            scheduled.addProperty("transStatus", TransactionStatus.Pending.name());
            scheduled.addProperty("fromAccountId", request.fromAccountId);
            scheduled.addProperty("toAccountId", request.toAccountId);
            name(scheduled, "from", member, from);
            name(scheduled, "to", member, to);
            if (!member.has("scheduledTransfers")) {
                member.add("scheduledTransfers", new JsonArray());
            }
            member.getAsJsonArray("scheduledTransfers").add(scheduled);
            response.transfer.data.confirmationNumber = text(scheduled, "transId");
        }
        response.transfer.data.transferAmount = request.transferAmount;
        response.transfer.data.transferDate = request.transferDate;
        response.transfer.data.transfers = scheduled(member);
        return BankStandIn.succeed(response);
    }

    private Operation.OperationResponse update(JsonObject member, FutureTransfersUpdateOperation.Request request) throws Exception {
        JsonObject scheduled = find(array(member, "scheduledTransfers"), "transId", request.transId);
        if (scheduled == null || "InProcess".equals(text(scheduled, "transStatus"))) {
            return BankStandIn.fail(FutureTransfersUpdateOperation.Response.class, "NB03",
                    "This transfer is already being processed and can no longer be changed.");
        }
        String type = text(scheduled, "transType");
        JsonObject from = account(member, text(scheduled, "fromAccountId"));
        JsonObject to = account(member, text(scheduled, "toAccountId"));
        if (to == null) {
            to = type.equals("MemberTransfer") ? other(member, "memberPayees", text(scheduled, "toAccountId"))
                    : other(member, "achAccounts", text(scheduled, "toAccountId"));
        }
        String limit = request.transAmtType != null && request.transAmtType != TransAmountType.F ? null
                : outOfLimits(from, to, type.equals("MemberTransfer") ? "M2M" : type.equals("ACHTransfer") ? "Ach" : "Internal", request.transAmt);
        if (limit != null || request.transDate == null || request.transDate.compareTo(day(0)) < 0) {
            return BankStandIn.fail(FutureTransfersUpdateOperation.Response.class, "NB08",
                    limit != null ? limit : "The transfer date must not be in the past.");
        }
        scheduled.addProperty("transAmt", request.transAmt);
        scheduled.addProperty("transAmtType", (request.transAmtType == null ? TransAmountType.F : request.transAmtType).name());
        scheduled.addProperty("transDate", request.transDate);
        if (request.transFreq != null) {
            scheduled.addProperty("transFreq", request.transFreq.name());
            scheduled.addProperty("transRecurring", request.transFreq != TransferFrequency.Manually);
        }
        scheduled.addProperty("dayMonth1", request.dayMonth1);
        scheduled.addProperty("dayMonth2", request.dayMonth2);
        FutureTransfersUpdateOperation.Response response = new FutureTransfersUpdateOperation.Response();
        response.updateTransfer.data.transfers = scheduled(member);
        response.updateTransfer.data.transferDate = request.transDate;
        response.updateTransfer.data.transferAmount = request.transAmt;
        return BankStandIn.succeed(response);
    }

    /** Finds a member by email; finding no one too often locks the search (NB40). */
    private Operation.OperationResponse search(Call call, String email) {
        JsonObject member = call.member();
        MemberAccountEmailSearchOperation.Response response = new MemberAccountEmailSearchOperation.Response();
        int failed = member.has("failedMemberSearches") ? member.get("failedMemberSearches").getAsInt() : 0;
        JsonObject found = failed >= MAX_FAILED_SEARCHES ? null : byEmail(email);
        StatusDetail problem = null;
        if (failed >= MAX_FAILED_SEARCHES) {
            problem = detail("NB40", "You have reached the limit of member searches. Please add the member with their name and account number.");
        } else if (found == null) {
            member.addProperty("failedMemberSearches", ++failed);
            problem = detail(failed >= MAX_FAILED_SEARCHES ? "NB40" : "NB12", failed >= MAX_FAILED_SEARCHES
                    ? "You have reached the limit of member searches. Please add the member with their name and account number."
                    : "We could not find a member with this email address.");
        } else if (found == member) {
            problem = detail("NB13", "You cannot add your own account.");
        } else if (find(array(member, "memberPayees"), "accountId", "M" + text(first(found), "accountId")) != null) {
            problem = detail("NB17", "You have already added this member's account.");
        }
        if (problem != null) {
            response.memberSearch.data.statusDetails = new StatusDetail[] { problem };
        } else {
            call.session.values.put("foundMember", text(found, "accessNumber"));
        }
        return BankStandIn.succeed(response);
    }

    /** Adds the member found by email, or the member account with this number and owner's name. */
    private Operation.OperationResponse create(Call call, MemberAccountCreateOperation.Request request) throws Exception {
        JsonObject member = call.member();
        JsonObject owner = null;
        JsonObject account = null;
        if (request.emailAddress != null) {
            owner = bank.member(call.session.values.get("foundMember"));
            owner = owner != null && owner == byEmail(request.emailAddress) ? owner : null;
            account = owner == null ? null : first(owner);
        } else {
            for (JsonElement candidate : bank.data.getAsJsonArray("members")) {
                JsonObject other = candidate.getAsJsonObject();
                boolean named = request.businessName != null ? request.businessName.equalsIgnoreCase(text(other, "businessName"))
                        : text(other, "lastName").equalsIgnoreCase(request.lastName) && text(other, "firstName").equalsIgnoreCase(request.firstName);
                JsonObject numbered = find(other.getAsJsonArray("accounts"), "accountNumber", request.accountNumber);
                if (named && numbered != null && DEPOSIT_GROUPS.contains(text(numbered, "productGroup"))) {
                    owner = other;
                    account = numbered;
                }
            }
        }
        if (account == null || owner == member) {
            return BankStandIn.fail(MemberAccountCreateOperation.Response.class, "NB12",
                    "We could not find a member account with these details.");
        }
        String accountId = "M" + text(account, "accountId");
        if (find(array(member, "memberPayees"), "accountId", accountId) != null) {
            return BankStandIn.fail(MemberAccountCreateOperation.Response.class, "NB17", "You have already added this member's account.");
        }
        String number = text(account, "accountNumber");
        JsonObject payee = new JsonObject();
        payee.addProperty("accountId", accountId);
        payee.addProperty("accountNumber", "x" + number.substring(number.length() - 4));
        payee.addProperty("accountOwner", owner.has("businessName") ? text(owner, "businessName")
                : text(owner, "firstName") + " " + text(owner, "lastName"));
        payee.addProperty("productName", text(account, "productName"));
        payee.addProperty("productGroup", text(account, "productGroup"));
        if (!member.has("memberPayees")) {
            member.add("memberPayees", new JsonArray());
        }
        member.getAsJsonArray("memberPayees").add(payee);
        call.session.values.remove("foundMember");
        MemberAccountCreateOperation.Response response = new MemberAccountCreateOperation.Response();
        response.memberAccount.data.accounts = withPayees(member);
        response.memberAccount.data.nextTransferDate = day(1);
        return BankStandIn.succeed(response);
    }

    private Operation.OperationResponse balanceTransfer(JsonObject member, CCBalanceTransferOperation.Request request) throws Exception {
        JsonObject card = account(member, request.accountId);
        JsonObject limits = bank.data.getAsJsonObject("limits");
        if (card == null || !Arrays.asList("VS", "MC").contains(text(card, "productGroup"))) {
            return BankStandIn.fail(CCBalanceTransferOperation.Response.class, "NB06", "This card is not available for balance transfers.");
        }
        if (request.transferAmt < limits.get("minCCBalTransAmt").getAsDouble() || request.transferAmt > limits.get("maxCCBalTransAmt").getAsDouble()
                || request.transferAmt > available(card)) {
            return BankStandIn.fail(CCBalanceTransferOperation.Response.class, "NB08",
                    "The amount must be at least the minimum and no more than the card's available credit or the balance transfer limit.");
        }
        change(card, -request.transferAmt, "BALANCE TRANSFER " + request.institutionName.toUpperCase(Locale.US));
        return BankStandIn.succeed(new CCBalanceTransferOperation.Response());
    }

    /** Why the amount is outside the configuration's limits for this kind of transfer, or null. */
    private String outOfLimits(JsonObject from, JsonObject to, String kind, double amount) {
        JsonObject limits = bank.data.getAsJsonObject("limits");
        double min;
        double max = Double.MAX_VALUE;
        if (kind.equals("Internal") && from != null && isCard(from)) {
            min = limits.get("minCCTransAmt").getAsDouble();
        } else if (kind.equals("Ach")) {
            min = limits.get("minAchTransAmt").getAsDouble();
            max = limits.get(to.has("fiName") ? "maxOutAchAmt" : "MT".equals(text(to, "productGroup")) ? "maxInMtAchAmt" : "maxInAchAmt").getAsDouble();
        } else {
            min = limits.get("min" + kind + "TransAmt").getAsDouble();
            max = limits.get("max" + kind + "TransAmt").getAsDouble();
        }
        return amount < min || amount > max ? String.format(Locale.US, "The amount must be between $%.2f and $%.2f.", min, max == Double.MAX_VALUE ? 99999.99 : max) : null;
    }

    /** Whether the from account may send to the to account; another member's or bank's account trades only with deposit accounts (and loans, from another bank). */
    private boolean allowed(JsonObject member, JsonObject from, JsonObject to, boolean m2m) {
        if (m2m || from.has("fiName") || to.has("fiName")) {
            JsonObject own = to.has("fiName") || m2m ? from : to;
            return own.get(own == from ? "allowTransferFrom" : "allowTransferTo").getAsBoolean()
                    && (DEPOSIT_GROUPS.contains(text(own, "productGroup")) || own == to && LOAN_GROUPS.contains(text(own, "productGroup")));
        }
        return Arrays.asList(allowableTo(member, from)).contains(text(to, "accountId"));
    }

    /** The own accounts this account may send money to, by product group. */
    private static String[] allowableTo(JsonObject member, JsonObject from) {
        List<String> ids = new ArrayList<String>();
        boolean deposit = DEPOSIT_GROUPS.contains(text(from, "productGroup"));
        for (JsonElement element : member.getAsJsonArray("accounts")) {
            JsonObject to = element.getAsJsonObject();
            if (from.get("allowTransferFrom").getAsBoolean() && to != from && to.get("allowTransferTo").getAsBoolean()
                    && (deposit || DEPOSIT_GROUPS.contains(text(to, "productGroup")))) {
                ids.add(text(to, "accountId"));
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /** The member's own accounts that take part in transfers; toIds, when given, are what every "from" account may send to. */
    private static Account[] own(JsonObject member, String[] toIds) {
        List<Account> accounts = new ArrayList<Account>();
        for (JsonElement element : member.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            boolean from = account.get("allowTransferFrom").getAsBoolean();
            if (!from && !account.get("allowTransferTo").getAsBoolean()
                    || toIds != null && !(from && DEPOSIT_GROUPS.contains(text(account, "productGroup")))) {
                continue;
            }
            JsonObject shown = account.deepCopy();
            shown.remove("transactions");
            shown.addProperty("accountNumber", mask(text(account, "accountNumber")));
            shown.add("allowableTransferToAccts", GSON.toJsonTree(toIds != null ? toIds : allowableTo(member, account)));
            shown.addProperty("regDIncrement", !LOAN_GROUPS.contains(text(account, "productGroup")));
            if (toIds != null) {
                shown.addProperty("allowTransferTo", false);
            }
            if (SAVINGS_GROUPS.contains(text(account, "productGroup")) && !account.has("regDTransferCount")) {
                shown.addProperty("regDTransferCount", 0);
            }
            accounts.add(GSON.fromJson(shown, Account.class));
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    /** The member's deposit accounts, which may send to the added member accounts, and those accounts. */
    private static Account[] withPayees(JsonObject member) {
        Account[] payees = others(member, "memberPayees", AccountType.Member, null);
        String[] ids = new String[payees.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = payees[i].accountId;
        }
        List<Account> accounts = new ArrayList<Account>(Arrays.asList(own(member, ids)));
        accounts.addAll(Arrays.asList(payees));
        return accounts.toArray(new Account[accounts.size()]);
    }

    /** The added member or external accounts as the app's accounts; toIds are the own accounts they may send to. */
    private static Account[] others(JsonObject member, String key, AccountType type, String[] toIds) {
        List<Account> accounts = new ArrayList<Account>();
        for (JsonElement element : array(member, key)) {
            Account account = GSON.fromJson(element, Account.class);
            account.accountType = type;
            account.allowTransferTo = true;
            account.allowTransferFrom = toIds != null;
            account.allowableTransferToAccts = toIds != null ? toIds : new String[0];
            accounts.add(account);
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    /** The ACH list: the own deposit accounts and loans, and the external accounts they trade with. */
    private void achList(JsonObject member, ACHAccountListOperation.Response.Payload.Data data) {
        List<String> ownIds = new ArrayList<String>();
        for (JsonElement element : member.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("allowTransferTo").getAsBoolean() && (DEPOSIT_GROUPS.contains(text(account, "productGroup"))
                    || LOAN_GROUPS.contains(text(account, "productGroup")))) {
                ownIds.add(text(account, "accountId"));
            }
        }
        Account[] external = others(member, "achAccounts", AccountType.ACH, ownIds.toArray(new String[ownIds.size()]));
        String[] externalIds = new String[external.length];
        for (int i = 0; i < externalIds.length; i++) {
            externalIds[i] = external[i].accountId;
        }
        List<Account> accounts = new ArrayList<Account>();
        for (Account account : own(member, null)) {
            if (ownIds.contains(account.accountId)) {
                account.allowTransferFrom = account.allowTransferFrom && DEPOSIT_GROUPS.contains(account.productGroup.name());
                account.allowableTransferToAccts = externalIds;
                accounts.add(account);
            }
        }
        accounts.addAll(Arrays.asList(external));
        data.accounts = accounts.toArray(new Account[accounts.size()]);
        if (external.length == 0) {
            data.statusDetails = new StatusDetail[] { detail("NB34", "You have no external accounts set up.") };
        }
        data.cutOffTime = cutOff();
        data.earliestAchDate = day(0);
        data.nextAchDate = day(1);
    }

    /** Moves the money now: the from account pays, the to account (or the other member's account) receives. */
    private void move(JsonObject member, JsonObject from, JsonObject to, double amount, boolean m2m) {
        String toName = m2m ? text(to, "accountOwner") : text(to, "productName");
        change(from, -amount, "TRANSFER TO " + toName.toUpperCase(Locale.US));
        if (m2m) {
            String accountId = text(to, "accountId").substring(1);
            for (JsonElement other : bank.data.getAsJsonArray("members")) {
                JsonObject account = account(other.getAsJsonObject(), accountId);
                if (account != null) {
                    change(account, amount, "TRANSFER FROM " + (text(member, "firstName") + " " + text(member, "lastName")).toUpperCase(Locale.US));
                }
            }
        } else {
            change(to, amount, "TRANSFER FROM " + text(from, "productName").toUpperCase(Locale.US));
            if (from.has("regDTransferCount") && to.has("productGroup") && !LOAN_GROUPS.contains(text(to, "productGroup"))) {
                from.addProperty("regDTransferCount", from.get("regDTransferCount").getAsInt() + 1);
            }
        }
    }

    /**
     * Puts money into (amount above 0) or takes it from an account: a deposit account's balances
     * follow the amount; a card, loan or credit line owes the amount less (or more), its
     * available credit follows the amount. The account gets a posted transaction.
     */
    private void change(JsonObject account, double amount, String description) {
        boolean deposit = DEPOSIT_GROUPS.contains(text(account, "productGroup"));
        double current = account.get("currentBalance").getAsDouble();
        account.addProperty("currentBalance", round(deposit ? current + amount : current - amount));
        if (deposit || isCard(account) || Arrays.asList("HE", "NV").contains(text(account, "productGroup"))) {
            account.addProperty("availableBalance", round(account.get("availableBalance").getAsDouble() + amount));
        }
        if (account.has("availableCredit")) {
            account.addProperty("availableCredit", round(account.get("availableCredit").getAsDouble() + amount));
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("date", day(0));
        transaction.addProperty("description", description);
        transaction.addProperty("amount", round(deposit ? amount : -amount));
        transaction.addProperty("status", "POSTED");
        if (!account.has("transactions")) {
            account.add("transactions", new JsonArray());
        }
        account.getAsJsonArray("transactions").add(transaction);
    }

    /** The member's scheduled transfers as the app's Transfers, with the accounts' names and numbers. */
    private static Transfer[] scheduled(JsonObject member) {
        JsonArray list = array(member, "scheduledTransfers");
        Transfer[] transfers = new Transfer[list.size()];
        for (int i = 0; i < transfers.length; i++) {
            JsonObject shown = list.get(i).getAsJsonObject().deepCopy();
            for (String side : new String[] { "from", "to" }) {
                JsonObject own = account(member, text(shown, side + "AccountId"));
                if (own != null) {
                    shown.addProperty(side + "AccountName", text(own, "productName"));
                    shown.addProperty(side + "Nickname", text(own, "nickname"));
                    shown.addProperty(side + "AccountNumber", mask(text(own, "accountNumber")));
                    shown.addProperty(side + "ProductGroup", text(own, "productGroup"));
                }
            }
            transfers[i] = GSON.fromJson(shown, Transfer.class);
        }
        return transfers;
    }

    /** Keeps the other side's name and number on a scheduled transfer whose account is not the member's own. */
    private static void name(JsonObject scheduled, String side, JsonObject member, JsonObject account) {
        if (account(member, text(account, "accountId")) == null) {
            scheduled.addProperty(side + "AccountName", account.has("fiName") ? text(account, "fiName") : text(account, "accountOwner"));
            scheduled.addProperty(side + "AccountNumber", text(account, "accountNumber"));
        }
    }

    /** The first deposit account of a member: the one another member's transfers by email reach. */
    private static JsonObject first(JsonObject member) {
        for (JsonElement account : member.getAsJsonArray("accounts")) {
            if (DEPOSIT_GROUPS.contains(text(account.getAsJsonObject(), "productGroup"))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject byEmail(String email) {
        for (JsonElement member : bank.data.getAsJsonArray("members")) {
            if (member.getAsJsonObject().has("email") && text(member.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id for a transfer or confirmation, counted across the bank. */
    private String nextId(String prefix) {
        int next = bank.data.has("lastTransferNumber") ? bank.data.get("lastTransferNumber").getAsInt() + 1 : 7001;
        bank.data.addProperty("lastTransferNumber", next);
        return prefix + next;
    }

    /** The day this many days after today, New York time, as yyyy-MM-dd. */
    private String day(int days) {
        return newYork("yyyy-MM-dd").format(new Date(bank.now() + days * 86400000L));
    }

    /** Today's ACH cut-off, New York time, as yyyy-MM-dd-HH.mm.ss. */
    private String cutOff() {
        return day(0) + "-" + text(bank.data, "achCutOffTime");
    }

    private static SimpleDateFormat newYork(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format;
    }

    private static double available(JsonObject account) {
        return account.get("availableBalance").getAsDouble();
    }

    private static boolean isCard(JsonObject account) {
        return Arrays.asList("VS", "MC").contains(text(account, "productGroup"));
    }

    private static JsonObject account(JsonObject member, String accountId) {
        return find(member.getAsJsonArray("accounts"), "accountId", accountId);
    }

    private static JsonObject other(JsonObject member, String key, String accountId) {
        return find(array(member, key), "accountId", accountId);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().has(key) && text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static StatusDetail detail(String code, String message) {
        StatusDetail detail = new StatusDetail();
        detail.statusCode = code;
        detail.statusMsg = message;
        return detail;
    }

    private static String mask(String number) {
        return "x" + number.substring(Math.max(0, number.length() - 4));
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? null : object.get(key).getAsString();
    }
}
