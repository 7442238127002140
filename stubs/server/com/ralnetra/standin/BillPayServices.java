/*
 * Stand-in for the bank's Bill Pay services (part of the bank service stand-in, see BankStandIn):
 * eligibility and enrolment, the biller directory (local suggestions and search), the member's
 * billers, eBills, payments and payment history, and the bill pay holidays. Not the real service.
 *
 * State: the signed-in member's "billPay" object in stubs/bank-data.json:
 *   enrolled (boolean), fundingAccountId (the preferred "accounts" entry),
 *   billers [{billerId, billerName, billerNickname, billerAcctNum, merchantNum (directory billers),
 *             isEBiller, category, phoneNumber, leadDays, address{address1, address2, city, state,
 *             zipCode, zipCodeExt} (company and person billers), deleted}],
 *   eBills [{id, paid, billerId, amountDue, minAmountDue, balance, dueDate}],
 *   payments [{paymentId, billerId, amount, date (yyyy-MM-dd), fromAccountId, status ("pending",
 *              "paid" or "cancelled"), confirmationNum, eBillId (when it pays an eBill)}];
 * and the top-level "billerDirectory" [{merchantNum, billerName, isEBiller, local, category,
 * phoneNumber, leadDays, accountPattern, zipCodes (when the biller needs the ZIP)}],
 * "billerCategories" and "billPayHolidays" (yyyy-MM-dd).
 * Payment dates are business days (no weekend or holiday) at least a biller's leadDays business
 * days ahead, one more after the 2 pm (New York) cutoff.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollGetOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollPostOperation;
import com.ralnetra.android.billpay.rest.BillPayHolidaysOperation;
import com.ralnetra.android.billpay.rest.BillPaymentOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.BillerDetailsOperation;
import com.ralnetra.android.billpay.rest.BillerPaymentActivityOperation;
import com.ralnetra.android.billpay.rest.BillersOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.CancelPaymentOperation;
import com.ralnetra.android.billpay.rest.CrudBillsAndPayments;
import com.ralnetra.android.billpay.rest.CrudPayment;
import com.ralnetra.android.billpay.rest.DeleteBillerOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.FileEbillOperation;
import com.ralnetra.android.billpay.rest.LocalBillersOperation;
import com.ralnetra.android.billpay.rest.ModifyPaymentOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.rest.PaymentActivityOperation;
import com.ralnetra.android.billpay.rest.Reminder;
import com.ralnetra.android.billpay.rest.SearchBillersOperation;
import com.ralnetra.android.billpay.rest.SuggestedBiller;
import com.ralnetra.android.billpay.rest.SuggestedBillerData;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

class BillPayServices {

    /** Past payments per page of the payment history. */
    static final int PAGE_SIZE = 5;
    /** Days ahead in which a pending payment or an unpaid eBill becomes a reminder. */
    static final int REMINDER_DAYS = 7;
    private static final TimeZone BANK_ZONE = TimeZone.getTimeZone("America/New_York");
    private static final int CUTOFF_HOUR = 14;
    private static final Gson GSON = new Gson();

    private final BankStandIn bank;

    BillPayServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("BillPayEligibility", BillPayEligibilityOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillPayEligibilityOperation.Response response = new BillPayEligibilityOperation.Response();
                JsonObject billPay = call.member().getAsJsonObject("billPay");
                if (billPay == null || !billPay.get("enrolled").getAsBoolean()) {
                    response.billPayEligibility.data.statusDetails = details(Constants.BILLPAY_ELIGIBILITY_STATUS_01,
                            "You are not enrolled in Bill Pay.");
                } else if (billers(billPay).isEmpty()) {
                    response.billPayEligibility.data.statusDetails = details(Constants.BILLPAY_ELIGIBILITY_STATUS_02,
                            "You have no billers yet.");
                } else {
                    response.billPayEligibility.data.isEligible = true;
                    for (JsonElement eBill : billPay.getAsJsonArray("eBills")) {
                        if (!eBill.getAsJsonObject().get("paid").getAsBoolean()) {
                            response.billPayEligibility.data.numEBillsDue++;
                        }
                    }
                }
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillPayEnrollGet", BillPayEnrollGetOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject billPay = call.member().getAsJsonObject("billPay");
                BankAccount[] accounts = fundingAccounts(call.member());
                if (accounts.length == 0) {
                    return BankStandIn.fail(BillPayEnrollGetOperation.Response.class, Constants.BILLPAY_ENROLLMENT_ERROR_31,
                            "You need an active checking or savings account to use Bill Pay.");
                }
                BillPayEnrollGetOperation.Response response = new BillPayEnrollGetOperation.Response();
                response.billPayEnroll.data.isEnrolled = billPay != null && billPay.get("enrolled").getAsBoolean();
                response.billPayEnroll.data.bankAccounts = accounts;
                for (JsonElement account : call.member().getAsJsonArray("accounts")) {
                    if ("Restricted".equals(account.getAsJsonObject().get("accountStatus").getAsString())) {
                        response.billPayEnroll.data.statusDetails = details(Constants.BILLPAY_ENROLLMENT_STATUS_27,
                                "One of your accounts is restricted. Please call us to enroll in Bill Pay.");
                    }
                }
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillPayEnrollPost", BillPayEnrollPostOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                String accountId = call.request(BillPayEnrollPostOperation.Request.class).accountId;
                BillPayEnrollPostOperation.Response response = new BillPayEnrollPostOperation.Response();
                if (fundingAccount(call.member(), accountId) == null) {
                    response.billPayEnroll.data.statusDetails = details(Constants.BILLPAY_ENROLLMENT_STATUS_30,
                            "This account cannot fund bill payments.");
                    return BankStandIn.succeed(response);
                }
                JsonObject billPay = call.member().getAsJsonObject("billPay");
                if (billPay == null) {
                    billPay = new JsonObject();
                    billPay.add("billers", new JsonArray());
                    billPay.add("eBills", new JsonArray());
                    billPay.add("payments", new JsonArray());
                    call.member().add("billPay", billPay);
                }
                billPay.addProperty("enrolled", true);
                billPay.addProperty("fundingAccountId", accountId);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("LocalBillers", LocalBillersOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                LocalBillersOperation.Response response = new LocalBillersOperation.Response();
                directory(call, null, response.localBillers.data);
                if (response.localBillers.data.billers.length == 0) {
                    response.localBillers.data.statusDetails = details(Constants.BILLPAY_NO_BILLERS_IN_AREA_STATUS_37,
                            "We have no billers to suggest in your area.");
                }
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("SearchBillers", SearchBillersOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                SearchBillersOperation.Response response = new SearchBillersOperation.Response();
                String name = call.request(SearchBillersOperation.Request.class).billerName;
                directory(call, name == null ? "" : name.trim().toLowerCase(), response.searchBiller.data);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("AddBiller", AddBillerOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return addBiller(call, call.request(AddBillerOperation.Request.class));
            }
        });
        bank.serve("Billers", BillersOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillersOperation.Response response = new BillersOperation.Response();
                response.billers.data.billers = billerDetails(call.member());
                response.billers.data.billerCategories = categories();
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillerDetails", BillerDetailsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                BillerDetailsOperation.Request request = call.request(BillerDetailsOperation.Request.class);
                JsonObject biller = find(billers(billPay(call)), "billerId", request.billerId);
                if (biller == null) {
                    return BankStandIn.fail(BillerDetailsOperation.Response.class, "BP14", "This biller is no longer on your list.");
                }
                BillerDetailsOperation.Response response = new BillerDetailsOperation.Response();
                response.billerDetails.data.billerDetail = billerDetail(biller);
                JsonObject eBill = find(billPay(call).getAsJsonArray("eBills"), "id", request.eBillId);
                response.billerDetails.data.eBill = eBill == null ? null : eBill(call.member(), eBill);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillerPaymentActivity", BillerPaymentActivityOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillerPaymentActivityOperation.Request request = call.request(BillerPaymentActivityOperation.Request.class);
                BillerPaymentActivityOperation.Response response = new BillerPaymentActivityOperation.Response();
                activity(call.member(), request.billerId, request.pgNumBack, response.paymentActivity.data);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("PaymentActivity", PaymentActivityOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                PaymentActivityOperation.Response response = new PaymentActivityOperation.Response();
                activity(call.member(), null, call.request(PaymentActivityOperation.Request.class).pgNumBack, response.paymentActivity.data);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillsAndPayments", BillsAndPaymentsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillsAndPaymentsOperation.Response response = new BillsAndPaymentsOperation.Response();
                BillsAndPaymentsOperation.Response.Payload.Data data = response.billsAndPayments.data;
                CrudBillsAndPayments current = billsAndPayments(call.member());
                data.eBills = current.eBills;
                data.pendingPayments = current.pendingPayments;
                data.billers = billerDetails(call.member());
                data.billerCategories = categories();
                data.reminders = reminders(current);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillPayAccounts", BillPayAccountsOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillPayAccountsOperation.Response response = new BillPayAccountsOperation.Response();
                response.billPayAccounts.data.bankAccounts = fundingAccounts(call.member());
                for (JsonElement account : call.member().getAsJsonArray("accounts")) {
                    String group = account.getAsJsonObject().get("productGroup").getAsString();
                    response.billPayAccounts.data.cashAdvanceIndicator |= group.equals("VS") || group.equals("MC");
                }
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("BillPayment", BillPaymentOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                BillPaymentOperation.Response response = new BillPaymentOperation.Response();
                BillPaymentOperation.Response.Payload.Data data = response.billPayment.data;
                CrudPayment request = call.request(BillPaymentOperation.Request.class).payment;
                String refused = checkPayment(call, request, null);
                if (refused != null) {
                    return BankStandIn.fail(BillPaymentOperation.Response.class, refused.substring(0, 4), refused.substring(5));
                }
                data.nextPaymentDate = earliestDate(call, request.billerId);
                if (request.paymentDate.compareTo(data.nextPaymentDate) < 0 || !businessDay(request.paymentDate)) {
                    data.statusDetails = tooEarly(data.nextPaymentDate);
                    return BankStandIn.succeed(response);
                }
                JsonArray payments = billPay(call).getAsJsonArray("payments");
                JsonObject payment = new JsonObject();
                payment.addProperty("paymentId", "P" + (payments.size() + 1));
                payment.addProperty("billerId", request.billerId);
                payment.addProperty("status", "pending");
                payment.addProperty("confirmationNum", String.format("BP%06d", 100000 + payments.size() + 1));
                save(payment, request);
                payments.add(payment);
                data.confirmationNum = payment.get("confirmationNum").getAsString();
                data.billsAndPayments = billsAndPayments(call.member());
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("ModifyPayment", ModifyPaymentOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                ModifyPaymentOperation.Response response = new ModifyPaymentOperation.Response();
                ModifyPaymentOperation.Response.Payload.Data data = response.modifyPayment.data;
                CrudPayment request = call.request(ModifyPaymentOperation.Request.class).payment;
                JsonObject payment = pending(call, request.transId);
                String refused = payment == null ? "BP17 This payment can no longer be changed." : checkPayment(call, request, payment);
                if (refused != null) {
                    return BankStandIn.fail(ModifyPaymentOperation.Response.class, refused.substring(0, 4), refused.substring(5));
                }
                data.nextPaymentDate = earliestDate(call, payment.get("billerId").getAsString());
                if (!request.paymentDate.equals(payment.get("date").getAsString())
                        && (request.paymentDate.compareTo(data.nextPaymentDate) < 0 || !businessDay(request.paymentDate))) {
                    data.statusDetails = tooEarly(data.nextPaymentDate);
                    return BankStandIn.succeed(response);
                }
                save(payment, request);
                data.confirmationNum = payment.get("confirmationNum").getAsString();
                data.billsAndPayments = billsAndPayments(call.member());
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CancelPayment", CancelPaymentOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject payment = pending(call, call.request(CancelPaymentOperation.Request.class).transId);
                if (payment == null) {
                    return BankStandIn.fail(CancelPaymentOperation.Response.class, "BP17", "This payment can no longer be cancelled.");
                }
                payment.addProperty("status", "cancelled");
                CancelPaymentOperation.Response response = new CancelPaymentOperation.Response();
                response.cancelPayment.data.billsAndPayments = billsAndPayments(call.member());
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("FileEbill", FileEbillOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject eBill = find(billPay(call).getAsJsonArray("eBills"), "id", call.request(FileEbillOperation.Request.class).eBillId);
                if (eBill == null || eBill.get("paid").getAsBoolean()) {
                    return BankStandIn.fail(FileEbillOperation.Response.class, "BP14", "This eBill is already paid.");
                }
                eBill.addProperty("paid", true);
                return BankStandIn.succeed(new FileEbillOperation.Response());
            }
        });
        bank.serve("UpdateBiller", UpdateBillerOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return updateBiller(call, call.request(UpdateBillerOperation.Request.class));
            }
        });
        bank.serve("DeleteBiller", DeleteBillerOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                String billerId = call.request(DeleteBillerOperation.Request.class).billerId;
                JsonObject biller = find(billers(billPay(call)), "billerId", billerId);
                if (biller == null) {
                    return BankStandIn.fail(DeleteBillerOperation.Response.class, "BP14", "This biller is no longer on your list.");
                }
                for (JsonElement payment : billPay(call).getAsJsonArray("payments")) {
                    if (billerId.equals(payment.getAsJsonObject().get("billerId").getAsString())
                            && "pending".equals(payment.getAsJsonObject().get("status").getAsString())) {
                        return BankStandIn.fail(DeleteBillerOperation.Response.class, "BP49",
                                "This biller has pending payments. Cancel them before you delete the biller.");
                    }
                }
                biller.addProperty("deleted", true);
                return BankStandIn.succeed(new DeleteBillerOperation.Response());
            }
        });
        bank.serve("MbpBillPayHols", BillPayHolidaysOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                BillPayHolidaysOperation.Request request = call.request(BillPayHolidaysOperation.Request.class);
                List<String> dates = new ArrayList<String>();
                for (JsonElement date : holidays()) {
                    String year = date.getAsString().substring(0, 4);
                    if (year.compareTo(request.startYear) >= 0 && year.compareTo(request.endYear) <= 0) {
                        dates.add(date.getAsString());
                    }
                }
                BillPayHolidaysOperation.Response response = new BillPayHolidaysOperation.Response();
                response.billPayHolidays.data.dates = dates.toArray(new String[0]);
                return BankStandIn.succeed(response);
            }
        });
    }

    /** The bank's bill pay holidays. */
    private JsonArray holidays() {
        return bank.data.getAsJsonArray("billPayHolidays");
    }

    private static JsonObject billPay(Call call) {
        return call.member().getAsJsonObject("billPay");
    }

    /** The member's billers that are not deleted. */
    private static List<JsonObject> billers(JsonObject billPay) {
        List<JsonObject> billers = new ArrayList<JsonObject>();
        for (JsonElement biller : billPay.getAsJsonArray("billers")) {
            if (!biller.getAsJsonObject().has("deleted")) {
                billers.add(biller.getAsJsonObject());
            }
        }
        return billers;
    }

    private static JsonObject find(Iterable<JsonElement> array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        JsonArray array = new JsonArray();
        for (JsonObject object : list) {
            array.add(object);
        }
        return find(array, key, value);
    }

    private static StatusDetail[] details(String code, String message) {
        StatusDetail detail = new StatusDetail();
        detail.statusCode = code;
        detail.statusMsg = message;
        return new StatusDetail[] { detail };
    }

    private String[] categories() {
        return GSON.fromJson(bank.data.get("billerCategories"), String[].class);
    }

    /** The member's active checking and savings accounts that money may leave. */
    private static BankAccount[] fundingAccounts(JsonObject member) {
        JsonObject billPay = member.getAsJsonObject("billPay");
        List<BankAccount> accounts = new ArrayList<BankAccount>();
        for (JsonElement element : member.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            String category = account.get("accountCategory").getAsString();
            if ((category.equals("Checking") || category.equals("Savings")) && account.get("allowTransferFrom").getAsBoolean()
                    && "Active".equals(account.get("accountStatus").getAsString())) {
                BankAccount bankAccount = bankAccount(account);
                bankAccount.preferredAccount = billPay != null && billPay.has("fundingAccountId")
                        && billPay.get("fundingAccountId").getAsString().equals(bankAccount.accountId);
                accounts.add(bankAccount);
            }
        }
        return accounts.toArray(new BankAccount[0]);
    }

    private static BankAccount fundingAccount(JsonObject member, String accountId) {
        for (BankAccount account : fundingAccounts(member)) {
            if (account.accountId.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private static BankAccount bankAccount(JsonObject account) {
        BankAccount bankAccount = new BankAccount();
        bankAccount.accountId = account.get("accountId").getAsString();
        String number = account.get("accountNumber").getAsString();
        bankAccount.accountNum = number.substring(number.length() - 4);
        bankAccount.accountName = account.get("productName").getAsString();
        bankAccount.accountNickname = account.get("nickname").getAsString();
        bankAccount.accountBalance = account.get("availableBalance").getAsDouble();
        bankAccount.isConfirmed = true;
        return bankAccount;
    }

    /** Fills the directory's billers that match the name, or its local ones the member has not added. */
    private void directory(Call call, String name, SuggestedBillerData data) {
        List<SuggestedBiller> found = new ArrayList<SuggestedBiller>();
        for (JsonElement element : bank.data.getAsJsonArray("billerDirectory")) {
            JsonObject entry = element.getAsJsonObject();
            boolean wanted = name == null
                    ? entry.get("local").getAsBoolean() && find(billers(billPay(call)), "merchantNum", entry.get("merchantNum").getAsString()) == null
                    : entry.get("billerName").getAsString().toLowerCase().contains(name);
            if (wanted) {
                SuggestedBiller biller = new SuggestedBiller();
                biller.billerName = entry.get("billerName").getAsString();
                biller.merchantNum = entry.get("merchantNum").getAsInt();
                biller.isZipRequired = entry.has("zipCodes");
                found.add(biller);
            }
        }
        data.billers = found.toArray(new SuggestedBiller[0]);
        data.billerCategories = categories();
    }

    private BillerDetail[] billerDetails(JsonObject member) {
        List<BillerDetail> details = new ArrayList<BillerDetail>();
        for (JsonObject biller : billers(member.getAsJsonObject("billPay"))) {
            details.add(billerDetail(biller));
        }
        return details.toArray(new BillerDetail[0]);
    }

    /** A biller as the app reads it, with the payment dates open to it now. */
    private BillerDetail billerDetail(JsonObject biller) {
        BillerDetail detail = GSON.fromJson(biller, BillerDetail.class);
        detail.isAddressAvail = biller.has("address");
        Calendar today = today();
        detail.cutoffTime = format(today, "yyyy-MM-dd").concat(String.format("-%02d.00.00", CUTOFF_HOUR));
        detail.earliestPaymentDate = format(addBusinessDays(today, detail.leadDays), "yyyy-MM-dd");
        today.add(Calendar.DATE, 1);
        detail.nextPaymentDate = format(addBusinessDays(today, detail.leadDays), "yyyy-MM-dd");
        return detail;
    }

    private Ebill eBill(JsonObject member, JsonObject eBill) {
        Ebill bill = GSON.fromJson(eBill, Ebill.class);
        bill.eBillId = eBill.get("id").getAsString();
        bill.eBillStatus = eBill.get("paid").getAsBoolean() ? Ebill.EbillStatusType.Paid : Ebill.EbillStatusType.Unpaid;
        bill.billerDetail = billerDetail(find(member.getAsJsonObject("billPay").getAsJsonArray("billers"), "billerId",
                eBill.get("billerId").getAsString()));
        return bill;
    }

    private Payment payment(JsonObject member, JsonObject payment) {
        Payment shown = new Payment();
        shown.transId = payment.get("paymentId").getAsString();
        shown.amount = payment.get("amount").getAsDouble();
        shown.paymentDate = payment.get("date").getAsString();
        shown.confirmationNum = payment.get("confirmationNum").getAsString();
        shown.eBillId = payment.has("eBillId") ? payment.get("eBillId").getAsString() : null;
        shown.isEBill = shown.eBillId != null;
        String status = payment.get("status").getAsString();
        shown.paymentStatus = status.equals("pending") ? Payment.Status.Pending
                : status.equals("paid") ? Payment.Status.Processed : Payment.Status.Cancelled;
        shown.biller = billerDetail(find(member.getAsJsonObject("billPay").getAsJsonArray("billers"), "billerId",
                payment.get("billerId").getAsString()));
        for (JsonElement account : member.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountId").getAsString().equals(payment.get("fromAccountId").getAsString())) {
                shown.bankAccount = bankAccount(account.getAsJsonObject());
            }
        }
        return shown;
    }

    /** The unpaid eBills of billers still listed and the pending payments, earliest first. */
    private CrudBillsAndPayments billsAndPayments(JsonObject member) {
        JsonObject billPay = member.getAsJsonObject("billPay");
        List<Ebill> eBills = new ArrayList<Ebill>();
        for (JsonElement eBill : billPay.getAsJsonArray("eBills")) {
            if (!eBill.getAsJsonObject().get("paid").getAsBoolean()
                    && find(billers(billPay), "billerId", eBill.getAsJsonObject().get("billerId").getAsString()) != null) {
                eBills.add(eBill(member, eBill.getAsJsonObject()));
            }
        }
        Collections.sort(eBills, new Comparator<Ebill>() {
            public int compare(Ebill one, Ebill other) {
                return one.dueDate.compareTo(other.dueDate);
            }
        });
        List<Payment> pending = new ArrayList<Payment>();
        for (JsonElement payment : billPay.getAsJsonArray("payments")) {
            if ("pending".equals(payment.getAsJsonObject().get("status").getAsString())) {
                pending.add(payment(member, payment.getAsJsonObject()));
            }
        }
        CrudBillsAndPayments billsAndPayments = new CrudBillsAndPayments();
        billsAndPayments.eBills = eBills.toArray(new Ebill[0]);
        billsAndPayments.pendingPayments = pending.toArray(new Payment[0]);
        Arrays.sort(billsAndPayments.pendingPayments);
        billsAndPayments.refreshCompleted = true;
        return billsAndPayments;
    }

    /** Pending payments due within REMINDER_DAYS, and eBills due by then with no payment pending. */
    private Reminder[] reminders(CrudBillsAndPayments current) {
        Calendar end = today();
        end.add(Calendar.DATE, REMINDER_DAYS);
        String last = format(end, "yyyy-MM-dd");
        List<Reminder> reminders = new ArrayList<Reminder>();
        for (Payment payment : current.pendingPayments) {
            if (payment.paymentDate.compareTo(last) <= 0) {
                reminders.add(reminder(payment.biller, payment.eBillId, payment.paymentDate, payment.amount, Reminder.ReminderType.Payment));
            }
        }
        for (Ebill eBill : current.eBills) {
            boolean scheduled = false;
            for (Payment payment : current.pendingPayments) {
                scheduled |= eBill.eBillId.equals(payment.eBillId);
            }
            if (!scheduled && eBill.dueDate.compareTo(last) <= 0) {
                reminders.add(reminder(eBill.billerDetail, eBill.eBillId, eBill.dueDate, eBill.amountDue, Reminder.ReminderType.EBill));
            }
        }
        return reminders.toArray(new Reminder[0]);
    }

    private static Reminder reminder(BillerDetail biller, String eBillId, String dueDate, double amount, Reminder.ReminderType type) {
        Reminder reminder = new Reminder();
        reminder.biller = biller;
        reminder.eBillId = eBillId;
        reminder.dueDate = dueDate;
        reminder.amountDue = amount;
        reminder.reminderType = type;
        return reminder;
    }

    /** One page of past payments (newest first) and the pending ones, of one biller or of all. */
    private void activity(JsonObject member, String billerId, int page, PaymentActivityOperation.Response.Payload.Data data) {
        List<Payment> past = new ArrayList<Payment>();
        List<Payment> pending = new ArrayList<Payment>();
        for (JsonElement element : member.getAsJsonObject("billPay").getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (billerId == null || billerId.equals(payment.get("billerId").getAsString())) {
                (payment.get("status").getAsString().equals("pending") ? pending : past).add(payment(member, payment));
            }
        }
        Collections.sort(past, Collections.reverseOrder());
        int from = Math.min(past.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        int to = Math.min(past.size(), from + PAGE_SIZE);
        data.pastPayments = past.subList(from, to).toArray(new Payment[0]);
        data.pendingPayments = pending.toArray(new Payment[0]);
        data.isLastPageBack = to == past.size();
    }

    private JsonObject pending(Call call, String paymentId) {
        JsonObject payment = find(billPay(call).getAsJsonArray("payments"), "paymentId", paymentId);
        return payment != null && payment.get("status").getAsString().equals("pending") ? payment : null;
    }

    /**
     * Why a payment is refused ("code message"), or null: an unknown biller or account, an amount
     * out of the limits, or the same payment already pending.
     */
    private String checkPayment(Call call, CrudPayment request, JsonObject changed) {
        if (find(billers(billPay(call)), "billerId", request.billerId) == null || fundingAccount(call.member(), request.bankAccountId) == null) {
            return "BP14 The biller or the account of this payment is not available.";
        }
        if (request.amount < Constants.BILLPAY_MINIMUM_AMOUNT || request.amount > Constants.BILLPAY_MAXIMUM_AMOUNT) {
            return String.format("BP11 The amount must be between $%.2f and $%,.2f.", Constants.BILLPAY_MINIMUM_AMOUNT,
                    Constants.BILLPAY_MAXIMUM_AMOUNT);
        }
        for (JsonElement element : billPay(call).getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (payment != changed && payment.get("status").getAsString().equals("pending")
                    && payment.get("billerId").getAsString().equals(request.billerId)
                    && payment.get("date").getAsString().equals(request.paymentDate) && payment.get("amount").getAsDouble() == request.amount) {
                return "BP15 The same payment to this biller is already scheduled for that day.";
            }
        }
        return null;
    }

    private static void save(JsonObject payment, CrudPayment request) {
        payment.addProperty("amount", request.amount);
        payment.addProperty("date", request.paymentDate);
        payment.addProperty("fromAccountId", request.bankAccountId);
        payment.remove("eBillId");
        if (request.eBillId != null) {
            payment.addProperty("eBillId", request.eBillId);
        }
    }

    private static StatusDetail[] tooEarly(String next) {
        return details("BP12", "Payments to this biller can be made on business days from " + next + " on.");
    }

    /** The earliest day a payment to the biller may be made now. */
    private String earliestDate(Call call, String billerId) {
        BillerDetail biller = billerDetail(find(billers(billPay(call)), "billerId", billerId));
        Calendar now = Calendar.getInstance(BANK_ZONE);
        now.setTimeInMillis(bank.now());
        return now.get(Calendar.HOUR_OF_DAY) < CUTOFF_HOUR ? biller.earliestPaymentDate : biller.nextPaymentDate;
    }

    private Calendar today() {
        Calendar today = Calendar.getInstance(BANK_ZONE);
        today.setTimeInMillis(bank.now());
        today.set(Calendar.HOUR_OF_DAY, 12);
        return today;
    }

    /** The day that many business days on (the day itself if it is one and days is 0). */
    private Calendar addBusinessDays(Calendar from, int days) {
        Calendar day = (Calendar) from.clone();
        while (!businessDay(format(day, "yyyy-MM-dd")) || days > 0) {
            if (businessDay(format(day, "yyyy-MM-dd"))) {
                days--;
            }
            day.add(Calendar.DATE, 1);
        }
        return day;
    }

    private boolean businessDay(String date) {
        Calendar day = Calendar.getInstance(BANK_ZONE);
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            parser.setTimeZone(BANK_ZONE);
            day.setTime(parser.parse(date));
        } catch (ParseException e) {
            return false;
        }
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        for (JsonElement holiday : holidays()) {
            if (holiday.getAsString().equals(date)) {
                return false;
            }
        }
        return weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY;
    }

    private static String format(Calendar day, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(BANK_ZONE);
        return formatter.format(day.getTime());
    }

    /**
     * Adds a directory biller (by merchantNum) or one entered by hand or a person. A directory
     * biller's account number must fit its pattern (BP33) and its ZIP, when it needs one, must be
     * one it serves (BP39); the same biller and account twice is refused (BP25).
     */
    private Operation.OperationResponse addBiller(Call call, AddBillerOperation.Request request) throws Exception {
        JsonObject billPay = billPay(call);
        JsonObject biller = new JsonObject();
        biller.addProperty("billerId", "B" + (billPay.getAsJsonArray("billers").size() + 1));
        biller.addProperty("billerName", request.billerName);
        biller.addProperty("billerNickname", request.billerNickname == null ? "" : request.billerNickname);
        biller.addProperty("category", request.category);
        biller.addProperty("leadDays", 5);
        biller.addProperty("isEBiller", false);
        if (request.billerAcctNum != null) {
            biller.addProperty("billerAcctNum", request.billerAcctNum);
        }
        if (request.merchantNum != null) {
            JsonObject entry = find(bank.data.getAsJsonArray("billerDirectory"), "merchantNum", request.merchantNum);
            if (entry == null) {
                return BankStandIn.fail(AddBillerOperation.Response.class, "BP25", "This biller cannot be found.");
            }
            if (request.billerAcctNum == null || !request.billerAcctNum.matches(entry.get("accountPattern").getAsString())) {
                return BankStandIn.fail(AddBillerOperation.Response.class, "BP33", "This is not an account number of " + entry.get("billerName").getAsString() + ".");
            }
            if (entry.has("zipCodes") && !entry.getAsJsonArray("zipCodes").contains(new JsonPrimitive(String.valueOf(request.merchantZip)))) {
                return BankStandIn.fail(AddBillerOperation.Response.class, "BP39", "The account number and ZIP code do not match this biller's records.");
            }
            for (String key : new String[] { "billerName", "merchantNum", "isEBiller", "phoneNumber", "leadDays" }) {
                biller.add(key, entry.get(key));
            }
        } else {
            String refused = address(biller, request.address1, request.address2, request.city, request.state, request.zipCode);
            if (refused != null) {
                return BankStandIn.fail(AddBillerOperation.Response.class, refused.substring(0, 4), refused.substring(5));
            }
            biller.addProperty("phoneNumber", request.phoneNumber);
        }
        for (JsonObject other : billers(billPay)) {
            String account = other.has("billerAcctNum") ? other.get("billerAcctNum").getAsString() : null;
            if (other.get("billerName").getAsString().equalsIgnoreCase(request.billerName)
                    && (account == null ? request.billerAcctNum == null : account.equals(request.billerAcctNum))) {
                return BankStandIn.fail(AddBillerOperation.Response.class, "BP25", "This biller is already on your list.");
            }
        }
        billPay.getAsJsonArray("billers").add(biller);
        AddBillerOperation.Response response = new AddBillerOperation.Response();
        response.addBiller.data.billers = billerDetails(call.member());
        return BankStandIn.succeed(response);
    }

    /** Sets the address, or says why it is refused: no street (BP34), city (BP35), state (BP36) or a 5 or 9 digit ZIP (BP32). */
    private static String address(JsonObject biller, String address1, String address2, String city, String state, String zipCode) {
        if (address1 == null || address1.trim().isEmpty()) {
            return "BP34 Please enter the street address.";
        } else if (city == null || city.trim().isEmpty()) {
            return "BP35 Please enter the city.";
        } else if (state == null || !state.matches("[A-Z]{2}")) {
            return "BP36 Please choose the state.";
        } else if (zipCode == null || !zipCode.matches("\\d{5}(\\d{4})?")) {
            return "BP32 The ZIP code does not match the state.";
        }
        JsonObject address = new JsonObject();
        address.addProperty("address1", address1);
        if (address2 != null && !address2.isEmpty()) {
            address.addProperty("address2", address2);
        }
        address.addProperty("city", city);
        address.addProperty("state", state);
        address.addProperty("zipCode", zipCode.substring(0, 5));
        if (zipCode.length() == 9) {
            address.addProperty("zipCodeExt", zipCode.substring(5));
        }
        biller.add("address", address);
        return null;
    }

    /**
     * Changes a biller's nickname and category, and for a biller entered by hand or a person also
     * its name, account number, address and phone.
     */
    private Operation.OperationResponse updateBiller(Call call, UpdateBillerOperation.Request request) throws Exception {
        JsonObject biller = find(billers(billPay(call)), "billerId", request.billerId);
        if (biller == null) {
            return BankStandIn.fail(UpdateBillerOperation.Response.class, "BP14", "This biller is no longer on your list.");
        }
        if (biller.has("address")) {
            String refused = address(biller, request.address1, request.address2, request.city, request.state, request.zipCode);
            if (refused != null) {
                return BankStandIn.fail(UpdateBillerOperation.Response.class, refused.substring(0, 4), refused.substring(5));
            }
            biller.addProperty("billerName", request.billerName);
            biller.addProperty("phoneNumber", request.phoneNumber);
            if (request.billerAcctNum != null && !request.billerAcctNum.isEmpty()) {
                biller.addProperty("billerAcctNum", request.billerAcctNum);
            }
        }
        biller.addProperty("billerNickname", request.billerNickname == null ? "" : request.billerNickname);
        biller.addProperty("category", request.category);
        UpdateBillerOperation.Response response = new UpdateBillerOperation.Response();
        response.updateBiller.data.billers = billerDetails(call.member());
        return BankStandIn.succeed(response);
    }
}
