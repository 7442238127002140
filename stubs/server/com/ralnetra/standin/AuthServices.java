/*
 * Stand-in for the bank's sign-in and session services (part of the bank service stand-in, see
 * BankStandIn): sign-in against the members of stubs/bank-data.json, the device risk check and
 * its security questions, session validation and sign-out. Not the real service.
 */
package com.ralnetra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.MFARiskChallengeOperation;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.Question;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.auth.rest.ValidateOperation;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.MemberType;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

class AuthServices {

    /** Wrong answers to the security questions after which the challenge fails for good (AA04). */
    static final int MAX_WRONG_ANSWERS = 3;

    private final BankStandIn bank;

    AuthServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("StandardLogin", new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                StandardLoginOperation.Request request = call.request(StandardLoginOperation.Request.class);
                JsonObject member = AuthServices.this.bank.member(request.username);
                if (member == null || !member.get("password").getAsString().equals(request.password)) {
                    return BankStandIn.fail(StandardLoginOperation.Response.class, "AA01",
                            "The access number or password you entered is incorrect.");
                }
                StandardLoginOperation.Response response = new StandardLoginOperation.Response();
                login(call, member, response.login.data);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("MFARiskCheck", MFARiskCheckOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                MFARiskCheckOperation.Request request = call.request(MFARiskCheckOperation.Request.class);
                if (contains(call.member().getAsJsonArray("knownDevices"), request.deviceId)) {
                    return BankStandIn.succeed(new MFARiskCheckOperation.Response());
                }
                call.session.values.put("challengeDevice", String.valueOf(request.deviceId));
                MFARiskCheckOperation.Response response = BankStandIn.fail(MFARiskCheckOperation.Response.class, "AA05",
                        "Please answer your security questions.");
                response.riskCheck.data.questions = questions(call.member());
                return response;
            }
        });
        bank.serve("MFARiskChallenge", MFARiskChallengeOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return challenge(call, call.request(MFARiskChallengeOperation.Request.class));
            }
        });
        bank.serve("Validate", ValidateOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                return BankStandIn.succeed(new ValidateOperation.Response());
            }
        });
        bank.serve("Logout", new Service() {
            public Operation.OperationResponse handle(Call call) {
                if (call.session != null) {
                    call.endSession();
                }
                return BankStandIn.succeed(new LogoutOperation.Response());
            }
        });
    }

    /** Opens the member's session and fills the login reply's member data. */
    static void login(Call call, JsonObject member, com.ralnetra.android.auth.rest.LoginResponsePayload.Data data) {
        call.openSession(member);
        data.timeout = member.get("timeout").getAsInt();
        data.memberType = MemberType.valueOf(member.get("memberType").getAsString());
        data.memberFirstName = member.get("firstName").getAsString();
        data.memberLastName = member.get("lastName").getAsString();
        data.extGuid = member.get("extGuid").getAsString();
        data.transferFlag = member.get("transferFlag").getAsBoolean();
        data.achTransfer = member.get("achTransfer").getAsBoolean();
    }

    /**
     * Checks the answers to the questions last asked. Right answers make the device known; a
     * wrong one asks the next two questions (AA06), and too many wrong ones fail for good (AA04).
     */
    private Operation.OperationResponse challenge(Call call, MFARiskChallengeOperation.Request request) throws Exception {
        JsonObject member = call.member();
        String device = call.session.values.get("challengeDevice");
        if (device == null) {
            return BankStandIn.fail(MFARiskChallengeOperation.Response.class, "AA04", "No security questions were asked.");
        }
        boolean right = request.answers != null && request.answers.length == 2;
        for (int i = 0; right && i < 2; i++) {
            JsonObject question = question(member, request.answers[i].questionId);
            right = question != null && question.get("answer").getAsString().equalsIgnoreCase(
                    request.answers[i].answerText == null ? "" : request.answers[i].answerText.trim());
        }
        if (right) {
            call.session.values.remove("challengeDevice");
            member.addProperty("wrongAnswers", 0);
            member.getAsJsonArray("knownDevices").add(device);
            return BankStandIn.succeed(new MFARiskChallengeOperation.Response());
        }
        int wrong = (member.has("wrongAnswers") ? member.get("wrongAnswers").getAsInt() : 0) + 1;
        member.addProperty("wrongAnswers", wrong);
        if (wrong >= MAX_WRONG_ANSWERS) {
            member.addProperty("wrongAnswers", 0);
            call.session.values.remove("challengeDevice");
            return BankStandIn.fail(MFARiskChallengeOperation.Response.class, "AA04",
                    "We are unable to verify your identity. Please call us.");
        }
        MFARiskChallengeOperation.Response response = BankStandIn.fail(MFARiskChallengeOperation.Response.class, "AA06",
                "One or more answers were incorrect. Please answer these questions.");
        response.riskChallenge.data.questions = questions(member);
        return response;
    }

    /** The two questions to ask now: they move on by two with each wrong answer. */
    private static Question[] questions(JsonObject member) {
        JsonArray all = member.getAsJsonArray("questions");
        int first = 2 * (member.has("wrongAnswers") ? member.get("wrongAnswers").getAsInt() : 0);
        Question[] questions = new Question[2];
        for (int i = 0; i < 2; i++) {
            JsonObject question = all.get((first + i) % all.size()).getAsJsonObject();
            questions[i] = new Question();
            questions[i].questionId = question.get("questionId").getAsString();
            questions[i].questionText = question.get("questionText").getAsString();
        }
        return questions;
    }

    private static JsonObject question(JsonObject member, String id) {
        for (JsonElement question : member.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().get("questionId").getAsString().equals(id)) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
