/*
 * Stand-in for the bank's quick sign-in services (part of the bank service stand-in, see
 * BankStandIn): remembering a device (activation code, registration of the credential that the
 * provisioning stand-in made), sign-in with the remembered credential and a password or passcode,
 * the credential's status, forgetting it, and the passcode. Each credential (its id and secret) is
 * kept with its member in stubs/bank-data.json's state ("credentials"); a member may also hold a
 * "passcode" with a "passcodeStatus" (ACTIVE or DISABLED), be "locked" (RM05) or have quick
 * sign-in turned off ("quickSignIn": false, RM07). Not the real service.
 */
package com.ralnetra.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.auth.rest.QLIActivateOperation;
import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.rest.QLIRegisterOperation;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.profile.rest.CheckStatusOperation;
import com.ralnetra.android.profile.rest.CheckStatusOperation.Response.Payload.Data.UserStatus;
import com.ralnetra.android.profile.rest.CreatePasscodeOperation;
import com.ralnetra.android.profile.rest.DeletePasscodeOperation;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class QliServices {

    /** Wrong passcodes in a row after which the passcode is disabled (RM06). */
    static final int MAX_WRONG_PASSCODES = 3;

    private final BankStandIn bank;
    private final SecureRandom random = new SecureRandom();

    QliServices(BankStandIn bank) throws java.io.IOException {
        this.bank = bank;
        new ProvisioningStandIn(bank).start();
        bank.serve("QLIActivate", QLIActivateOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                QLIActivateOperation.Response response = new QLIActivateOperation.Response();
                response.activation.data.activationCode = String.format("%04d-%04d-%04d",
                        random.nextInt(10000), random.nextInt(10000), random.nextInt(10000));
                call.member().addProperty("activationCode", response.activation.data.activationCode);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("QLIRegister", QLIRegisterOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                QLIRegisterOperation.Request request = call.request(QLIRegisterOperation.Request.class);
                JsonObject credential = credential(call.member(), request.credentialId);
                if (credential == null) {
                    return BankStandIn.fail(QLIRegisterOperation.Response.class, "RM01", "This device is not known.");
                }
                if (!otpIsCurrent(credential, request.otp)) {
                    return BankStandIn.fail(QLIRegisterOperation.Response.class, "RM02", "The security code could not be verified.");
                }
                credential.addProperty("registered", true);
                return BankStandIn.succeed(new QLIRegisterOperation.Response());
            }
        });
        bank.serve("QLILogin", new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return login(call, call.request(QLILoginOperation.Request.class));
            }
        });
        bank.serve("QLIDelete", QLIDeleteOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                JsonObject credential = credential(call.member(), call.request(QLIDeleteOperation.Request.class).credentialId);
                if (credential == null) {
                    return BankStandIn.fail(QLIDeleteOperation.Response.class, "RM01", "This device is not known.");
                }
                call.member().getAsJsonArray("credentials").remove(credential);
                return BankStandIn.succeed(new QLIDeleteOperation.Response());
            }
        });
        bank.serve("CheckStatus", new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return checkStatus(call.request(CheckStatusOperation.Request.class).credentialId);
            }
        });
        bank.serve("CreatePasscode", CreatePasscodeOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                CreatePasscodeOperation.Request request = call.request(CreatePasscodeOperation.Request.class);
                if (credential(call.member(), request.credentialId) == null) {
                    return BankStandIn.fail(CreatePasscodeOperation.Response.class, "RM01", "This device is not known.");
                }
                call.member().addProperty("passcode", request.passcode);
                call.member().addProperty("passcodeStatus", UserStatus.ACTIVE.name());
                call.member().addProperty("wrongPasscodes", 0);
                return BankStandIn.succeed(new CreatePasscodeOperation.Response());
            }
        });
        bank.serve("DeletePasscode", DeletePasscodeOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                if (credential(call.member(), call.request(DeletePasscodeOperation.Request.class).credentialId) == null) {
                    return BankStandIn.fail(DeletePasscodeOperation.Response.class, "RM01", "This device is not known.");
                }
                call.member().remove("passcode");
                call.member().remove("passcodeStatus");
                return BankStandIn.succeed(new DeletePasscodeOperation.Response());
            }
        });
    }

    /** Signs in with a registered credential, its OTP and the member's password or passcode. */
    private Operation.OperationResponse login(Call call, QLILoginOperation.Request request) throws Exception {
        JsonObject member = owner(request.credentialId);
        JsonObject credential = member == null ? null : credential(member, request.credentialId);
        if (credential == null || !credential.get("registered").getAsBoolean()) {
            return BankStandIn.fail(QLILoginOperation.Response.class, "RM01", "Your saved user ID is no longer valid. Please sign in with your access number.");
        }
        if (member.has("quickSignIn") && !member.get("quickSignIn").getAsBoolean()) {
            return BankStandIn.fail(QLILoginOperation.Response.class, "RM07", "Quick sign-in is not available. Please sign in with your access number.");
        }
        if (!otpIsCurrent(credential, request.otp)) {
            return BankStandIn.fail(QLILoginOperation.Response.class, "RM02", "The security code could not be verified.");
        }
        if (request.passcode != null) {
            if (!member.has("passcode") || passcodeStatus(member) != UserStatus.ACTIVE) {
                return BankStandIn.fail(QLILoginOperation.Response.class, "RM06", "Your passcode is turned off. Please sign in with your password.");
            }
            if (!member.get("passcode").getAsString().equals(request.passcode)) {
                int wrong = (member.has("wrongPasscodes") ? member.get("wrongPasscodes").getAsInt() : 0) + 1;
                member.addProperty("wrongPasscodes", wrong);
                if (wrong < MAX_WRONG_PASSCODES) {
                    return BankStandIn.fail(QLILoginOperation.Response.class, "AA01", "The passcode you entered is incorrect.");
                }
                member.addProperty("passcodeStatus", UserStatus.DISABLED.name());
                return BankStandIn.fail(QLILoginOperation.Response.class, "RM06", "Your passcode has been turned off after too many tries. Please sign in with your password.");
            }
            member.addProperty("wrongPasscodes", 0);
        } else if (!member.get("password").getAsString().equals(request.password)) {
            return BankStandIn.fail(QLILoginOperation.Response.class, "AA01", "The password you entered is incorrect.");
        }
        QLILoginOperation.Response response = new QLILoginOperation.Response();
        AuthServices.login(call, member, response.login.data);
        return BankStandIn.succeed(response);
    }

    /** What a remembered device may do next: sign in with a passcode, a password, or not at all. */
    private Operation.OperationResponse checkStatus(String credentialId) throws Exception {
        JsonObject member = owner(credentialId);
        JsonObject credential = member == null ? null : credential(member, credentialId);
        if (credential == null || !credential.get("registered").getAsBoolean()) {
            return BankStandIn.fail(CheckStatusOperation.Response.class, "RM01", "Your saved user ID is no longer valid. Please sign in with your access number.");
        }
        if (member.has("quickSignIn") && !member.get("quickSignIn").getAsBoolean()) {
            return BankStandIn.fail(CheckStatusOperation.Response.class, "RM07", "Quick sign-in is not available. Please sign in with your access number.");
        }
        CheckStatusOperation.Response response = new CheckStatusOperation.Response();
        response.checkStatus.data.passcode = member.has("passcode");
        response.checkStatus.data.userStatus = passcodeStatus(member);
        if (member.has("locked") && member.get("locked").getAsBoolean()) {
            StatusDetail detail = new StatusDetail();
            detail.statusCode = "RM05";
            detail.statusMsg = "Your sign-in is locked. Please call us at 1.800.555.0100.";
            response.checkStatus.data.statusDetails = new StatusDetail[] { detail };
        }
        return BankStandIn.succeed(response);
    }

    /**
     * Whether the OTP is the one the credential's secret gives for the bank clock's current time
     * step (RFC 4226 over the step count). The device learns the time only to the second
     * (UTCTimestamp), so the step of up to two seconds ago counts as current too.
     */
    private boolean otpIsCurrent(JsonObject credential, String otp) throws Exception {
        byte[] secret = Base64.getDecoder().decode(credential.get("secret").getAsString());
        long step = credential.get("timeStep").getAsInt() * 1000L;
        return hotp(secret, bank.now() / step).equals(otp) || hotp(secret, (bank.now() - 2000) / step).equals(otp);
    }

    /** RFC 4226: HMAC-SHA1 of the counter, dynamically truncated to six digits. */
    static String hotp(byte[] secret, long counter) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = (hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
                | (hash[offset + 2] & 0xff) << 8 | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    private static UserStatus passcodeStatus(JsonObject member) {
        return member.has("passcodeStatus") ? UserStatus.valueOf(member.get("passcodeStatus").getAsString()) : UserStatus.ACTIVE;
    }

    /** The member holding the credential with this id, or null. */
    private JsonObject owner(String credentialId) {
        for (JsonElement member : bank.data.getAsJsonArray("members")) {
            if (credential(member.getAsJsonObject(), credentialId) != null) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject credential(JsonObject member, String credentialId) {
        for (JsonElement credential : member.getAsJsonArray("credentials")) {
            if (credential.getAsJsonObject().get("credentialId").getAsString().equals(credentialId)) {
                return credential.getAsJsonObject();
            }
        }
        return null;
    }
}
