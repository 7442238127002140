/*
 * Stand-in for the bank's security profile services (part of the bank service stand-in, see
 * BankStandIn): changing the password and the security question of the signed-in member of
 * stubs/bank-data.json. They change the member's "password" and "questions", which sign-in and
 * its security challenge (AuthServices) read. Not the real service.
 *
 * The question this screen changes is the member's first one; the questions offered are the
 * data's "securityQuestions" that are not among the member's others.
 */
package com.ralnetra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.auth.rest.Question;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.profile.rest.ChangePasswordOperation;
import com.ralnetra.android.profile.rest.RetrieveSecurityQuestionOperation;
import com.ralnetra.android.profile.rest.UpdateSecurityQuestionOperation;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.util.ArrayList;
import java.util.List;

class ProfileServices {

    private final BankStandIn bank;

    ProfileServices(BankStandIn bank) {
        this.bank = bank;
        bank.serve("ChangePassword", ChangePasswordOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                ChangePasswordOperation.Request request = call.request(ChangePasswordOperation.Request.class);
                JsonObject member = call.member();
                String password = member.get("password").getAsString();
                if (!password.equals(request.currentPassword)) {
                    return BankStandIn.fail(ChangePasswordOperation.Response.class, "PS08",
                            "The current password you entered is incorrect.");
                }
                if (request.newPassword == null || !request.newPassword.matches("(?=.*[A-Za-z])(?=.*\\d)[!-~]{8,16}")) {
                    return BankStandIn.fail(ChangePasswordOperation.Response.class, "PS02",
                            "Your password must be 8 to 16 characters, with at least one letter and one number, and no spaces.");
                }
                if (request.newPassword.equals(password)) {
                    return BankStandIn.fail(ChangePasswordOperation.Response.class, "PS03",
                            "Your new password must be different from your current password.");
                }
                member.addProperty("password", request.newPassword);
                return BankStandIn.succeed(new ChangePasswordOperation.Response());
            }
        });
        bank.serve("RetrieveSecurityQuestion", RetrieveSecurityQuestionOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                JsonObject member = call.member();
                RetrieveSecurityQuestionOperation.Response response = new RetrieveSecurityQuestionOperation.Response();
                response.securityQuestion.data.currentQuestion = member.getAsJsonArray("questions").get(0)
                        .getAsJsonObject().get("questionText").getAsString();
                List<Question> offered = new ArrayList<Question>();
                for (JsonObject choice : choices(member)) {
                    Question question = new Question();
                    question.questionId = choice.get("questionId").getAsString();
                    question.questionText = choice.get("questionText").getAsString();
                    offered.add(question);
                }
                response.securityQuestion.data.questions = offered.toArray(new Question[offered.size()]);
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("UpdateSecurityQuestion", UpdateSecurityQuestionOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                UpdateSecurityQuestionOperation.Request request = call.request(UpdateSecurityQuestionOperation.Request.class);
                JsonObject member = call.member();
                JsonObject chosen = null;
                for (JsonObject choice : choices(member)) {
                    if (choice.get("questionId").getAsString().equals(request.questionId)) {
                        chosen = choice;
                    }
                }
                if (chosen == null) {
                    return BankStandIn.fail(UpdateSecurityQuestionOperation.Response.class, "PS04",
                            "Please choose one of the questions offered.");
                }
                String answer = request.securityAnswer == null ? "" : request.securityAnswer.trim();
                if (!answer.matches("[\\p{L}\\p{N} ]{2,}")) {
                    return BankStandIn.fail(UpdateSecurityQuestionOperation.Response.class, "PS06",
                            "Your answer must be at least 2 letters, numbers or spaces.");
                }
                JsonObject question = chosen.deepCopy();
                question.addProperty("answer", answer);
                member.getAsJsonArray("questions").set(0, question);
                return BankStandIn.succeed(new UpdateSecurityQuestionOperation.Response());
            }
        });
    }

    /** The questions the member may choose for the first one: all but the member's others. */
    private List<JsonObject> choices(JsonObject member) {
        JsonArray own = member.getAsJsonArray("questions");
        List<JsonObject> choices = new ArrayList<JsonObject>();
        for (JsonElement element : bank.data.getAsJsonArray("securityQuestions")) {
            boolean taken = false;
            for (int i = 1; i < own.size(); i++) {
                taken |= own.get(i).getAsJsonObject().get("questionId").equals(element.getAsJsonObject().get("questionId"));
            }
            if (!taken) {
                choices.add(element.getAsJsonObject());
            }
        }
        return choices;
    }
}
