/*
 * Stand-in for the bank's card management services (part of the bank service stand-in, see
 * BankStandIn): a checking account's debit cards, mailing address and fees, activating a card,
 * changing its PIN, ordering a new card or a replacement, the card FAQ, and a credit card's cash
 * rewards redemption and redemption history, all on the signed-in member of stubs/bank-data.json.
 * Not the real service.
 *
 * A member's "debitCards" holds each card: cardId, accountId (the checking account it belongs
 * to), cardNumber (last four digits), productName, cardHolderName, expDate (yyyy-MM-dd),
 * cardStatus (ordered, issued, activated, suspended), miniCardIssued, pin and linkedAccounts (ids).
 * An issued card may be activated; a card that is not ordered or suspended may get a new PIN; an
 * activated card may be replaced: the replacement is ordered with "replaces" naming the old card,
 * which stays in use until the replacement is activated. "mailingAddress" holds address1..3, city, state, zipCode and
 * expediteEligible; "dateOfBirth" (yyyy-MM-dd) decides DC13 (under 18). The expedited shipping
 * fees are the data's "debitCardFees" (requestNewFee, replaceExistingFee); the fee is taken from
 * the chosen account. "creditCardRewards" holds each redemption: accountId (the card),
 * redeemDate (yyyy-MM-dd), amount and redeemDesc. A card's rewards are its account's
 * creditCardDetails.rewardDetail; cash rewards (type C) may be redeemed to a checking or savings
 * account, or as a statement credit. The FAQ is the data's "cardFaq": updated
 * (yyyy-MM-dd-HH.mm.ss) and entries; a copy asked for since that date gets no entries.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.ActivateDebitCard;
import com.ralnetra.android.cardmanagement.rest.CCRedeemCashRewardsOperation;
import com.ralnetra.android.cardmanagement.rest.CCRewardsHistoryOperation;
import com.ralnetra.android.cardmanagement.rest.CCRewardsHistoryOperation.Response.Payload.Data.Redemption;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation.Response.Payload.FAQContent;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.cardmanagement.rest.NewDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.ReplaceDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.UpdateDebitPinOperation;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.model.Account;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class CardServices {

    private static final Gson GSON = new Gson();
    /** Product groups of the accounts a debit card links to or that pay a shipping fee. */
    private static final List<String> DEPOSIT_GROUPS = Arrays.asList("SK", "SH", "OS");

    private final BankStandIn bank;

    CardServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("DebitCardInfo", DebitCardInfoOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                String accountId = call.request(DebitCardInfoOperation.Request.class).accountId;
                if (!"SK".equals(group(account(call.member(), accountId)))) {
                    return BankStandIn.fail(DebitCardInfoOperation.Response.class, "DC01", "Debit cards are not available for this account.");
                }
                DebitCardInfoOperation.Response response = new DebitCardInfoOperation.Response();
                response.debitCardInfo.data = cardData(call.member(), accountId);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("DebitCardFAQ", DebitCardFAQOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                String since = call.request(DebitCardFAQOperation.Request.class).since;
                JsonObject faq = CardServices.this.bank.data.getAsJsonObject("cardFaq");
                FAQContent feed = new FAQContent();
                if (since == null || since.compareTo(faq.get("updated").getAsString()) < 0) {
                    JsonArray entries = new JsonArray();
                    for (JsonElement entry : faq.getAsJsonArray("entries")) {
                        JsonObject wrapped = new JsonObject();
                        wrapped.add("fieldMapValues", entry);
                        entries.add(wrapped);
                    }
                    feed.feedEntries = GSON.fromJson(entries, FAQContent.FAQ[].class);
                }
                DebitCardFAQOperation.Response response = new DebitCardFAQOperation.Response();
                response.engagementContentDetail.feeds = new FAQContent[] { feed };
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("ActivateDebitCard", ActivateDebitCard.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                ActivateDebitCard.Request request = call.request(ActivateDebitCard.Request.class);
                JsonObject card = card(call.member(), request.accountId, request.cardId);
                if (card == null || !"issued".equals(text(card, "cardStatus"))) {
                    return BankStandIn.fail(ActivateDebitCard.Response.class, "DC02", "This card cannot be activated.");
                }
                card.addProperty("cardStatus", "activated");
                JsonObject replaced = card(call.member(), request.accountId, text(card, "replaces"));
                if (replaced != null) {
                    replaced.addProperty("cardStatus", "suspended");
                }
                ActivateDebitCard.Response response = new ActivateDebitCard.Response();
                response.activateDebitCard.data = cardData(call.member(), request.accountId);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("UpdateDebitPin", UpdateDebitPinOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                UpdateDebitPinOperation.Request request = call.request(UpdateDebitPinOperation.Request.class);
                JsonObject card = card(call.member(), request.accountId, request.cardId);
                if (card == null || !toDebitCard(call.member(), card).allowPINUpdate) {
                    return BankStandIn.fail(UpdateDebitPinOperation.Response.class, "DC03", "The PIN of this card cannot be changed.");
                } else if (!validPin(request.pin)) {
                    return BankStandIn.fail(UpdateDebitPinOperation.Response.class, "DC04", "The PIN must be four digits.");
                }
                card.addProperty("pin", request.pin);
                card.addProperty("pinConfirmation", Long.toString(CardServices.this.bank.now(), 36).toUpperCase());
                UpdateDebitPinOperation.Response response = new UpdateDebitPinOperation.Response();
                response.updateDebitPin.data = cardData(call.member(), request.accountId);
                response.updateDebitPin.data.confirmationNumber = text(card, "pinConfirmation");
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("NewDebitCard", NewDebitCardOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                NewDebitCardOperation.Request request = call.request(NewDebitCardOperation.Request.class);
                JsonObject member = call.member();
                String group = group(account(member, request.savingsAcctId));
                if (!"SK".equals(group(account(member, request.checkingAcctId))) || !("SH".equals(group) || "OS".equals(group))) {
                    return BankStandIn.fail(NewDebitCardOperation.Response.class, "DC05", "A new card needs a checking and a savings account.");
                } else if (underage(member) != null) {
                    return BankStandIn.fail(NewDebitCardOperation.Response.class, "DC13", underage(member).statusMsg);
                } else if (!validPin(request.pin)) {
                    return BankStandIn.fail(NewDebitCardOperation.Response.class, "DC04", "The PIN must be four digits.");
                } else if (!chargeFee(member, request.feeAcctId, "requestNewFee")) {
                    return BankStandIn.fail(NewDebitCardOperation.Response.class, "DC06", "The account cannot pay the shipping fee.");
                }
                JsonArray linked = new JsonArray();
                linked.add(request.checkingAcctId);
                linked.add(request.savingsAcctId);
                order(member, request.checkingAcctId, member.get("firstName").getAsString().toUpperCase() + " "
                        + member.get("lastName").getAsString().toUpperCase(), linked, request.pin, request.feeAcctId);
                NewDebitCardOperation.Response response = new NewDebitCardOperation.Response();
                response.newDebitCard.data = cardData(member, request.checkingAcctId);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("ReplaceDebitCard", ReplaceDebitCardOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                ReplaceDebitCardOperation.Request request = call.request(ReplaceDebitCardOperation.Request.class);
                JsonObject member = call.member();
                JsonObject card = card(member, request.accountId, request.cardId);
                if (card == null || !"activated".equals(text(card, "cardStatus"))) {
                    return BankStandIn.fail(ReplaceDebitCardOperation.Response.class, "DC07", "This card cannot be replaced.");
                } else if (request.pin != null && !validPin(request.pin)) {
                    return BankStandIn.fail(ReplaceDebitCardOperation.Response.class, "DC04", "The PIN must be four digits.");
                } else if (!chargeFee(member, request.feeAcctId, "replaceExistingFee")) {
                    return BankStandIn.fail(ReplaceDebitCardOperation.Response.class, "DC06", "The account cannot pay the shipping fee.");
                }
                JsonObject replacement = order(member, request.accountId, text(card, "cardHolderName"), card.getAsJsonArray("linkedAccounts"),
                        request.pin != null ? request.pin : text(card, "pin"), request.feeAcctId);
                replacement.addProperty("reissued", true);
                replacement.addProperty("replaces", request.cardId);
                replacement.addProperty("miniCardIssued", card.get("miniCardIssued").getAsBoolean());
                ReplaceDebitCardOperation.Response response = new ReplaceDebitCardOperation.Response();
                response.replaceDebitCard.data = cardData(member, request.accountId);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CCRewardsHistory", CCRewardsHistoryOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                String accountId = call.request(CCRewardsHistoryOperation.Request.class).accountId;
                if (rewards(account(call.member(), accountId)) == null) {
                    return BankStandIn.fail(CCRewardsHistoryOperation.Response.class, "CC20", "This card has no rewards.");
                }
                List<JsonElement> rows = new ArrayList<JsonElement>();
                for (JsonElement row : array(call.member(), "creditCardRewards")) {
                    if (accountId.equals(text(row, "accountId"))) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JsonElement>() {
                    public int compare(JsonElement a, JsonElement b) {
                        return text(b, "redeemDate").compareTo(text(a, "redeemDate"));
                    }
                });
                CCRewardsHistoryOperation.Response response = new CCRewardsHistoryOperation.Response();
                response.ccRewardsHistory.data.redemptions = GSON.fromJson(GSON.toJsonTree(rows), Redemption[].class);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CCRedeemCashRewards", CCRedeemCashRewardsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return redeem(call.member(), call.request(CCRedeemCashRewardsOperation.Request.class));
            }
        });
    }

    /**
     * Redeems cash rewards into a checking or savings account, or as a statement credit on the card
     * when no account is named; more than the rewards now available is refused (CC24).
     */
    private Operation.OperationResponse redeem(JsonObject member, CCRedeemCashRewardsOperation.Request request) throws Exception {
        JsonObject card = account(member, request.ccAcctId);
        JsonObject rewards = rewards(card);
        JsonObject to = request.redeemAcctId == null ? card : account(member, request.redeemAcctId);
        double amount = request.cashAmount == null ? 0 : request.cashAmount;
        if (rewards == null || !"C".equals(text(rewards, "rewardsType"))) {
            return BankStandIn.fail(CCRedeemCashRewardsOperation.Response.class, "CC20", "This card has no cash rewards.");
        } else if (to != card && !DEPOSIT_GROUPS.contains(group(to))) {
            return BankStandIn.fail(CCRedeemCashRewardsOperation.Response.class, "CC22", "Rewards cannot be redeemed to this account.");
        } else if (amount <= 0) {
            return BankStandIn.fail(CCRedeemCashRewardsOperation.Response.class, "CC23", "Enter an amount to redeem.");
        } else if (amount > rewards.get("availRewards").getAsDouble()) {
            return BankStandIn.fail(CCRedeemCashRewardsOperation.Response.class, "CC24",
                    "Your available rewards have changed. Please review them and try again.");
        }
        add(rewards, "availRewards", -amount);
        add(rewards, "redeemStmt", amount);
        add(rewards, "redeemYtd", amount);
        add(rewards, "redeemLtd", amount);
        // A card's balance is what is owed, so a statement credit lowers it.
        add(to, "currentBalance", to == card ? -amount : amount);
        add(to, "availableBalance", amount);
        if (to.has("availableCredit")) {
            add(to, "availableCredit", amount);
        }
        JsonObject row = new JsonObject();
        row.addProperty("accountId", request.ccAcctId);
        row.addProperty("redeemDate", format("yyyy-MM-dd", new Date(bank.now())));
        row.addProperty("amount", amount);
        row.addProperty("redeemDesc", to == card ? "Statement credit"
                : "Deposit to " + text(to, "productName") + " " + mask(text(to, "accountNumber")));
        if (!member.has("creditCardRewards")) {
            member.add("creditCardRewards", new JsonArray());
        }
        member.getAsJsonArray("creditCardRewards").add(row);
        return BankStandIn.succeed(new CCRedeemCashRewardsOperation.Response());
    }

    /** The cards, address, fees and eligible accounts of a checking account, as the app reads them. */
    private DebitCardData cardData(JsonObject member, String accountId) {
        DebitCardData data = new DebitCardData();
        JsonObject fees = bank.data.getAsJsonObject("debitCardFees");
        data.requestNewFee = fees.get("requestNewFee").getAsDouble();
        data.replaceExistingFee = fees.get("replaceExistingFee").getAsDouble();
        data.memberAddress = GSON.fromJson(member.get("mailingAddress"), DebitCardData.MemberAddress.class);
        data.memberAddress.firstName = member.get("firstName").getAsString();
        data.memberAddress.lastName = member.get("lastName").getAsString();
        List<Account> eligible = new ArrayList<Account>();
        for (JsonElement account : member.getAsJsonArray("accounts")) {
            String group = group(account.getAsJsonObject());
            if (DEPOSIT_GROUPS.contains(group)) {
                Account shown = toAccount(account.getAsJsonObject());
                shown.newCardEligible = !"SK".equals(group);
                shown.shipChargeEligible = true;
                eligible.add(shown);
            }
        }
        data.eligibleAccounts = eligible.toArray(new Account[0]);
        List<DebitCardData.DebitCard> cards = new ArrayList<DebitCardData.DebitCard>();
        for (JsonElement card : array(member, "debitCards")) {
            if (accountId.equals(text(card, "accountId"))) {
                cards.add(toDebitCard(member, card.getAsJsonObject()));
            }
        }
        data.debitCards = cards.toArray(new DebitCardData.DebitCard[0]);
        StatusDetail underage = underage(member);
        data.statusDetails = underage == null ? new StatusDetail[0] : new StatusDetail[] { underage };
        return data;
    }

    private static DebitCardData.DebitCard toDebitCard(JsonObject member, JsonObject card) {
        JsonObject shown = card.deepCopy();
        shown.remove("pin");
        shown.remove("linkedAccounts");
        DebitCardData.DebitCard debitCard = GSON.fromJson(shown, DebitCardData.DebitCard.class);
        String status = text(card, "cardStatus");
        debitCard.allowActivation = "issued".equals(status);
        debitCard.allowPINUpdate = "issued".equals(status) || "activated".equals(status);
        debitCard.allowReplace = "activated".equals(status);
        debitCard.selfPIN = card.has("pinConfirmation");
        List<Account> linked = new ArrayList<Account>();
        for (JsonElement id : card.getAsJsonArray("linkedAccounts")) {
            linked.add(toAccount(account(member, id.getAsString())));
        }
        debitCard.linkedAccount = linked.toArray(new Account[0]);
        return debitCard;
    }

    /** Adds a card ordered today, valid for four years, and returns it. */
    private JsonObject order(JsonObject member, String accountId, String holder, JsonArray linked, String pin, String feeAccountId) {
        JsonArray cards = array(member, "debitCards");
        Calendar expires = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        expires.setTimeInMillis(bank.now());
        expires.add(Calendar.YEAR, 4);
        expires.set(Calendar.DAY_OF_MONTH, expires.getActualMaximum(Calendar.DAY_OF_MONTH));
        JsonObject card = new JsonObject();
        card.addProperty("cardId", "D" + (cards.size() + 1));
        card.addProperty("accountId", accountId);
        card.addProperty("cardNumber", "x" + String.format("%04d", bank.now() % 10000));
        card.addProperty("productName", bank.data.getAsJsonObject("debitCardFees").get("productName").getAsString());
        card.addProperty("cardHolderName", holder);
        card.addProperty("expDate", format("yyyy-MM-dd", expires.getTime()));
        card.addProperty("cardStatus", "ordered");
        card.addProperty("miniCardIssued", false);
        card.addProperty("pin", pin);
        card.addProperty("shipping", feeAccountId == null ? "Standard" : "Expedited");
        card.add("linkedAccounts", linked.deepCopy());
        cards.add(card);
        member.add("debitCards", cards);
        return card;
    }

    /** Takes the expedited shipping fee from the account, if one is named; false when it cannot pay. */
    private boolean chargeFee(JsonObject member, String accountId, String fee) {
        if (accountId == null) {
            return true;
        }
        JsonObject account = account(member, accountId);
        double amount = bank.data.getAsJsonObject("debitCardFees").get(fee).getAsDouble();
        if (!DEPOSIT_GROUPS.contains(group(account)) || account.get("availableBalance").getAsDouble() < amount) {
            return false;
        }
        add(account, "availableBalance", -amount);
        add(account, "currentBalance", -amount);
        return true;
    }

    /** DC13 for a member under 18 on the stand-in's date, else null. */
    private StatusDetail underage(JsonObject member) {
        Calendar adult = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        adult.setTimeInMillis(bank.now());
        adult.add(Calendar.YEAR, -18);
        if (member.get("dateOfBirth").getAsString().compareTo(format("yyyy-MM-dd", adult.getTime())) <= 0) {
            return null;
        }
        StatusDetail detail = new StatusDetail();
        detail.statusCode = "DC13";
        detail.statusMsg = "You must be 18 or older to request a debit card. Please visit a branch or call us.";
        return detail;
    }

    private static boolean validPin(String pin) {
        return pin != null && pin.matches("\\d{4}");
    }

    private static JsonObject card(JsonObject member, String accountId, String cardId) {
        for (JsonElement card : array(member, "debitCards")) {
            if (text(card, "cardId").equals(cardId) && text(card, "accountId").equals(accountId)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card account's rewardDetail, or null. */
    private static JsonObject rewards(JsonObject account) {
        JsonObject details = account == null ? null : account.getAsJsonObject("creditCardDetails");
        return details == null ? null : details.getAsJsonObject("rewardDetail");
    }

    private static Account toAccount(JsonObject account) {
        JsonObject shown = account.deepCopy();
        shown.remove("transactions");
        shown.addProperty("accountNumber", mask(text(account, "accountNumber")));
        return GSON.fromJson(shown, Account.class);
    }

    private static JsonObject account(JsonObject member, String accountId) {
        for (JsonElement account : member.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountId").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static String group(JsonObject account) {
        return account == null ? null : text(account, "productGroup");
    }

    private static void add(JsonObject object, String key, double amount) {
        object.addProperty(key, Math.round((object.get(key).getAsDouble() + amount) * 100) / 100.0);
    }

    private static String mask(String number) {
        return "x" + number.substring(Math.max(0, number.length() - 4));
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format.format(date);
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
