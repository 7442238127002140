/*
 * Stand-in for the bank's mobile deposit services (part of the bank service stand-in, see
 * BankStandIn): enrolment, its terms and fee, the accounts that may take deposits or pay the fee,
 * sending a check and the deposit history, all on the signed-in member of stubs/bank-data.json.
 * Not the real service.
 *
 * A member's "mobileDeposits" holds enrolled, feeAmount (a fee applies when above 0),
 * feeAccountId and depositLimit; "memberSince" (yyyy-MM-dd) decides MD01. The member's
 * "deposits" array holds each sent check: depositId (digits), accountId, amount, date
 * (yyyy-MM-dd-HH.mm.ss, New York time), status ("pending", "accepted" or "declined") and, when
 * declined, declinedReason. A sent check is stored as "pending".
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.deposits.rest.DepositHistory;
import com.ralnetra.android.deposits.rest.DepositHistoryOperation;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.EnrollOperation;
import com.ralnetra.android.deposits.rest.EnrollmentCheckOperation;
import com.ralnetra.android.deposits.rest.SendDepositOperation;
import com.ralnetra.android.deposits.rest.UnEnrollOperation;
import com.ralnetra.android.deposits.rest.UpdateFeeAccountOperation;
import com.ralnetra.android.deposits.rest.ViewTermsOperation;
import com.ralnetra.android.model.MemberType;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

class DepositServices {

    /** The order the history groups deposits in, by status. */
    private static final List<String> STATUSES = Arrays.asList("pending", "accepted", "declined");
    private static final DepositHistory.Status[] HISTORY_STATUSES = { DepositHistory.Status.Submitted,
            DepositHistory.Status.Approved, DepositHistory.Status.Declined };
    /** The least difference in brightness between the darkest and lightest parts of a readable check. */
    private static final int MIN_CONTRAST = 64;
    private static final Gson GSON = new Gson();

    private final BankStandIn bank;

    DepositServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("EnrollmentCheck", EnrollmentCheckOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject member = call.member();
                JsonObject deposits = member.getAsJsonObject("mobileDeposits");
                List<Operation.ResponsePayload.Error> reasons = ineligibleReasons(member);
                EnrollmentCheckOperation.Response response = new EnrollmentCheckOperation.Response();
                response.enrollmentCheck.data.isEnrolled = deposits.get("enrolled").getAsBoolean();
                response.enrollmentCheck.data.memberAccountType = MemberType.valueOf(member.get("memberType").getAsString());
                response.enrollmentCheck.data.depositLimitAmount = deposits.get("depositLimit").getAsDouble();
                response.enrollmentCheck.data.feeAmount = fee(member);
                response.enrollmentCheck.data.isFeeApplicable = fee(member) > 0;
                if (reasons.isEmpty()) {
                    return BankStandIn.succeed(response);
                }
                response.enrollmentCheck.status = Operation.ResponsePayload.Status.FAILED;
                response.enrollmentCheck.errors = reasons.toArray(new Operation.ResponsePayload.Error[0]);
                return response;
            }
        });
        bank.serve("ViewTerms", ViewTermsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                ViewTermsOperation.Request request = call.request(ViewTermsOperation.Request.class);
                JsonObject terms = DepositServices.this.bank.data.getAsJsonObject("depositTerms");
                String type = request.memberAccountType == MemberType.P ? "P" : "B";
                ViewTermsOperation.Response response = new ViewTermsOperation.Response();
                response.viewTerms.data.terms = terms.get(type).getAsString();
                return BankStandIn.succeed(response);
            }
        });
        Service eligibleAccounts = new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                EligibleAccountsOperation.Response response = new EligibleAccountsOperation.Response();
                response.eligibleAccounts.data.account = eligibleAccounts(call.member());
                response.eligibleAccounts.data.depositLimitAmount = call.member().getAsJsonObject("mobileDeposits")
                        .get("depositLimit").getAsDouble();
                return BankStandIn.succeed(response);
            }
        };
        bank.serve("EligibleAccounts", EligibleAccountsOperation.Response.class, eligibleAccounts);
        bank.serve("FeeEligibleAccounts", EligibleAccountsOperation.Response.class, eligibleAccounts);
        bank.serve("Enroll", EnrollOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                EnrollOperation.Request request = call.request(EnrollOperation.Request.class);
                JsonObject deposits = call.member().getAsJsonObject("mobileDeposits");
                deposits.addProperty("enrolled", true);
                deposits.addProperty("feeAccountId", fee(call.member()) > 0 ? request.svcFeeAccountId : null);
                return BankStandIn.succeed(new EnrollOperation.Response());
            }
        });
        bank.serve("UnEnroll", UnEnrollOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                JsonObject deposits = call.member().getAsJsonObject("mobileDeposits");
                deposits.addProperty("enrolled", false);
                deposits.remove("feeAccountId");
                return BankStandIn.succeed(new UnEnrollOperation.Response());
            }
        });
        bank.serve("UpdateFeeAccount", UpdateFeeAccountOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                UpdateFeeAccountOperation.Request request = call.request(UpdateFeeAccountOperation.Request.class);
                call.member().getAsJsonObject("mobileDeposits").addProperty("feeAccountId", request.svcFeeAccountId);
                return BankStandIn.succeed(new UpdateFeeAccountOperation.Response());
            }
        });
        bank.serve("SendDeposit", SendDepositOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return sendDeposit(call, call.request(SendDepositOperation.Request.class));
            }
        });
        bank.serve("DepositHistory", DepositHistoryOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return history(call.member());
            }
        });
    }

    /**
     * MD01 for a membership younger than 90 days, MD02 without a checking or savings account,
     * MD03 while such an account is overdrawn.
     */
    private List<Operation.ResponsePayload.Error> ineligibleReasons(JsonObject member) throws Exception {
        List<Operation.ResponsePayload.Error> reasons = new ArrayList<Operation.ResponsePayload.Error>();
        long since = new SimpleDateFormat("yyyy-MM-dd").parse(member.get("memberSince").getAsString()).getTime();
        if (bank.now() - since < 90L * 24 * 3600 * 1000) {
            reasons.add(error("MD01", "Your membership is less than 90 days old."));
        }
        EligibleAccount[] accounts = eligibleAccounts(member);
        if (accounts.length == 0) {
            reasons.add(error("MD02", "You have no checking or savings account to deposit to."));
        }
        for (EligibleAccount account : accounts) {
            if (account.availableBalance < 0) {
                reasons.add(error("MD03", "Your account ending in "
                        + account.accountNumber.substring(account.accountNumber.length() - 4) + " is overdrawn."));
            }
        }
        return reasons;
    }

    /** The member's active checking and savings accounts, each marked when it pays the fee. */
    private static EligibleAccount[] eligibleAccounts(JsonObject member) {
        JsonObject deposits = member.getAsJsonObject("mobileDeposits");
        String feeAccountId = deposits.has("feeAccountId") && !deposits.get("feeAccountId").isJsonNull()
                ? deposits.get("feeAccountId").getAsString() : null;
        List<EligibleAccount> accounts = new ArrayList<EligibleAccount>();
        for (JsonElement element : member.getAsJsonArray("accounts")) {
            JsonObject json = element.getAsJsonObject().deepCopy();
            String category = json.get("accountCategory").getAsString();
            if ((category.equals("Checking") || category.equals("Savings")) && json.get("accountStatus").getAsString().equals("Active")) {
                json.remove("transactions");
                EligibleAccount account = GSON.fromJson(json, EligibleAccount.class);
                account.isFeeEligible = fee(member) > 0;
                account.feeSelected = account.accountId.equals(feeAccountId);
                accounts.add(account);
            }
        }
        return accounts.toArray(new EligibleAccount[0]);
    }

    /**
     * Stores the check as a pending deposit: the account must take deposits, the amount be within
     * the member's limit (MD10) and both sides be readable pictures of a check (MD05).
     */
    private Operation.OperationResponse sendDeposit(Call call, SendDepositOperation.Request request) throws Exception {
        JsonObject member = call.member();
        EligibleAccount account = account(eligibleAccounts(member), request.accountId);
        double limit = member.getAsJsonObject("mobileDeposits").get("depositLimit").getAsDouble();
        if (account == null || !member.getAsJsonObject("mobileDeposits").get("enrolled").getAsBoolean()) {
            return BankStandIn.fail(SendDepositOperation.Response.class, "MD11", "This account cannot take mobile deposits.");
        }
        if (request.amount <= 0 || request.amount > limit) {
            return BankStandIn.fail(SendDepositOperation.Response.class, "MD10",
                    String.format("The amount must be more than $0.00 and at most $%,.2f.", limit));
        }
        if (!readableCheck(request.frontImage) || !readableCheck(request.backImage)) {
            return BankStandIn.fail(SendDepositOperation.Response.class, "MD05", "The check images could not be read.");
        }
        JsonArray deposits = member.getAsJsonArray("deposits");
        long id = 100001;
        for (JsonElement deposit : deposits) {
            id = Math.max(id, deposit.getAsJsonObject().get("depositId").getAsLong() + 1);
        }
        JsonObject deposit = new JsonObject();
        deposit.addProperty("depositId", String.valueOf(id));
        deposit.addProperty("accountId", account.accountId);
        deposit.addProperty("amount", request.amount);
        deposit.addProperty("date", dateFormat().format(new Date(bank.now())));
        deposit.addProperty("status", "pending");
        deposits.add(deposit);
        SendDepositOperation.Response response = new SendDepositOperation.Response();
        response.sendDeposit.data.amount = request.amount;
        response.sendDeposit.data.depositId = String.valueOf(id);
        return BankStandIn.succeed(response);
    }

    /** A Base64 JPEG whose picture shows something: the darkest and lightest parts differ enough. */
    private static boolean readableCheck(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            BufferedImage image = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8
                    ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
            int darkest = 255, lightest = 0;
            for (int y = 0; image != null && y < image.getHeight(); y += 4) {
                for (int x = 0; x < image.getWidth(); x += 4) {
                    int rgb = image.getRGB(x, y);
                    int brightness = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                    darkest = Math.min(darkest, brightness);
                    lightest = Math.max(lightest, brightness);
                }
            }
            return lightest - darkest >= MIN_CONTRAST;
        } catch (Exception e) {
            return false;
        }
    }

    /** The member's deposits, grouped by status (submitted, approved, declined), newest first in each group. */
    private static Operation.OperationResponse history(JsonObject member) throws Exception {
        List<JsonObject> deposits = new ArrayList<JsonObject>();
        for (JsonElement deposit : member.getAsJsonArray("deposits")) {
            deposits.add(deposit.getAsJsonObject());
        }
        if (deposits.isEmpty()) {
            return BankStandIn.fail(DepositHistoryOperation.Response.class, "MD09", "You have no mobile deposits yet.");
        }
        Collections.sort(deposits, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byStatus = STATUSES.indexOf(a.get("status").getAsString()) - STATUSES.indexOf(b.get("status").getAsString());
                return byStatus != 0 ? byStatus : b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        EligibleAccount[] accounts = eligibleAccounts(member);
        DepositHistoryOperation.Response response = new DepositHistoryOperation.Response();
        response.depositHistory.data = new DepositHistory[deposits.size()];
        for (int i = 0; i < deposits.size(); i++) {
            JsonObject deposit = deposits.get(i);
            EligibleAccount account = account(accounts, deposit.get("accountId").getAsString());
            DepositHistory entry = response.depositHistory.data[i] = new DepositHistory();
            entry.depositId = deposit.get("depositId").getAsLong();
            entry.accountName = account.getDisplayName();
            entry.accountNumber = account.accountNumber;
            entry.accountType = account.accountCategory;
            entry.depositStatus = HISTORY_STATUSES[STATUSES.indexOf(deposit.get("status").getAsString())];
            entry.detailStatus = deposit.has("declinedReason") ? deposit.get("declinedReason").getAsString() : null;
            entry.submittedDateTime = deposit.get("date").getAsString();
            entry.amount = entry.originalAmount = deposit.get("amount").getAsDouble();
        }
        return BankStandIn.succeed(response);
    }

    private static double fee(JsonObject member) {
        return member.getAsJsonObject("mobileDeposits").get("feeAmount").getAsDouble();
    }

    private static EligibleAccount account(EligibleAccount[] accounts, String accountId) {
        for (EligibleAccount account : accounts) {
            if (account.accountId.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private static Operation.ResponsePayload.Error error(String code, String message) {
        Operation.ResponsePayload.Error error = new Operation.ResponsePayload.Error();
        error.errorCode = code;
        error.errorMsg = message;
        return error;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format;
    }
}
