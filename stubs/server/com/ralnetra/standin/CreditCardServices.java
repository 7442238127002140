/*
 * Stand-in for the bank's credit card application services (part of the bank service stand-in,
 * see BankStandIn): the card offers and disclosures of stubs/bank-data.json with a plain PNG
 * placeholder image per offer, eligibility, the co-applicant and the application with its
 * decision. Not the real service.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.creditcard.rest.ApplicantEligibility;
import com.ralnetra.android.creditcard.rest.ApplicantInfoDeleteOperation;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.creditcard.rest.ApplicantType;
import com.ralnetra.android.creditcard.rest.ApplyCreditCardOperation;
import com.ralnetra.android.creditcard.rest.CCDisclosureOperation;
import com.ralnetra.android.creditcard.rest.CCEligibilityOperation;
import com.ralnetra.android.creditcard.rest.CCMarketingOperation;
import com.ralnetra.android.model.CreditCardDisclosure;
import com.ralnetra.android.model.CreditCardMarketing;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class CreditCardServices {

    /** Wrong co-applicant matches on one application after which the co-applicant line locks (CC14). */
    static final int MAX_WRONG_MATCHES = 3;
    static final String IMAGES = "/images/cc/";
    private static final Gson GSON = new Gson();

    private final BankStandIn bank;

    CreditCardServices(BankStandIn bank) {
        this.bank = bank;
        bank.serveFiles(IMAGES, new BankStandIn.FileService() {
            public byte[] get(String path) throws Exception {
                return image(path.substring(IMAGES.length()).replace(".png", ""));
            }
        });
        bank.serve("CCMarketing", new Service() {
            public Operation.OperationResponse handle(Call call) {
                CCMarketingOperation.Response response = new CCMarketingOperation.Response();
                JsonArray offers = content().getAsJsonArray("offers");
                CreditCardMarketing feed = new CreditCardMarketing();
                feed.feedEntries = new CreditCardMarketing.CreditCard[offers.size()];
                for (int i = 0; i < offers.size(); i++) {
                    feed.feedEntries[i] = new CreditCardMarketing.CreditCard();
                    feed.feedEntries[i].fieldMapValues = GSON.fromJson(offers.get(i), CreditCardMarketing.CreditCard.CreditCardDetails.class);
                    feed.feedEntries[i].fieldMapValues.image = "http://127.0.0.1:" + BankStandIn.PORT + IMAGES
                            + feed.feedEntries[i].fieldMapValues.productID[0] + ".png";
                }
                response.engagementContentDetail.feeds = new CreditCardMarketing[] { feed };
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CCDisclosure", new Service() {
            public Operation.OperationResponse handle(Call call) {
                CCDisclosureOperation.Response response = new CCDisclosureOperation.Response();
                CreditCardDisclosure feed = new CreditCardDisclosure();
                feed.feedID = "CCD";
                JsonArray disclosures = content().getAsJsonArray("disclosures");
                feed.feedEntries = new CreditCardDisclosure.Disclosure[disclosures.size()];
                for (int i = 0; i < disclosures.size(); i++) {
                    feed.feedEntries[i] = new CreditCardDisclosure.Disclosure();
                    feed.feedEntries[i].fieldMapValues = GSON.fromJson(disclosures.get(i), CreditCardDisclosure.Disclosure.DisclosureDetails.class);
                }
                response.engagementContentDetail.feeds = new CreditCardDisclosure[] { feed };
                return BankStandIn.succeed(response);
            }
        });
        bank.serve("CCEligibility", CCEligibilityOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                return eligibility(call.member());
            }
        });
        bank.serve("ApplicantInfoPost", ApplicantInfoPostOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return addCoApplicant(call.member(), call.request(ApplicantInfoPostOperation.Request.class));
            }
        });
        bank.serve("ApplicantInfoDelete", ApplicantInfoDeleteOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                String userID = call.request(ApplicantInfoDeleteOperation.Request.class).userID;
                for (JsonElement application : applications(call.member())) {
                    JsonObject coApplicant = application.getAsJsonObject().getAsJsonObject("coApplicant");
                    if (coApplicant != null && coApplicant.get("userID").getAsString().equals(userID)) {
                        application.getAsJsonObject().remove("coApplicant");
                        return BankStandIn.succeed(new ApplicantInfoDeleteOperation.Response());
                    }
                }
                return BankStandIn.fail(ApplicantInfoDeleteOperation.Response.class, "CC15", "There is no co-applicant to remove.");
            }
        });
        bank.serve("ApplyCreditCard", ApplyCreditCardOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) throws Exception {
                return apply(call.member(), call.request(ApplyCreditCardOperation.Request.class));
            }
        });
    }

    private JsonObject content() {
        return bank.data.getAsJsonObject("creditCards");
    }

    /** A solid placeholder in a colour of the offer's own, or null for a product not offered. */
    private byte[] image(String productID) throws Exception {
        if (offer(productID) == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(140, 97, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(productID.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 140, 97);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JsonObject offer(String productID) {
        for (JsonElement offer : content().getAsJsonArray("offers")) {
            if (offer.getAsJsonObject().getAsJsonArray("productID").get(0).getAsString().equals(productID)) {
                return offer.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member's holds from the data make them ineligible; otherwise a new application is opened. */
    private CCEligibilityOperation.Response eligibility(JsonObject member) {
        CCEligibilityOperation.Response response = new CCEligibilityOperation.Response();
        if (member.has("creditCardHolds") && member.getAsJsonArray("creditCardHolds").size() > 0) {
            response.ccAppEligibility.data.statusDetails = GSON.fromJson(member.get("creditCardHolds"), StatusDetail[].class);
        } else {
            JsonArray applications = applications(member);
            JsonObject application = new JsonObject();
            application.addProperty("applicationID", member.get("accessNumber").getAsString() + "-" + (applications.size() + 1));
            application.addProperty("wrongMatches", 0);
            applications.add(application);
            response.ccAppEligibility.data.applicationID = application.get("applicationID").getAsString();
        }
        return BankStandIn.succeed(response);
    }

    /** Adds the member whose name, access number and birth date match; wrong matches count towards a lock. */
    private ApplicantInfoPostOperation.Response addCoApplicant(JsonObject member, ApplicantInfoPostOperation.Request request) throws Exception {
        JsonObject application = application(member, request.applicationID);
        if (application == null) {
            return BankStandIn.fail(ApplicantInfoPostOperation.Response.class, "CC00", "We could not find your application. Please start again.");
        }
        ApplicantInfoPostOperation.Response response = BankStandIn.succeed(new ApplicantInfoPostOperation.Response());
        JsonObject match = bank.member(request.accessNumber);
        int wrong = application.get("wrongMatches").getAsInt();
        if (wrong < MAX_WRONG_MATCHES && match != null && match.get("firstName").getAsString().equalsIgnoreCase(request.firstName)
                && match.get("lastName").getAsString().equalsIgnoreCase(request.lastName)
                && match.get("dateOfBirth").getAsString().equals(request.dateOfBirth)) {
            JsonObject coApplicant = new JsonObject();
            coApplicant.addProperty("userID", match.get("extGuid").getAsString());
            coApplicant.addProperty("income", request.coAppIncome);
            application.add("coApplicant", coApplicant);
            ApplicantEligibility added = new ApplicantEligibility();
            added.userID = match.get("extGuid").getAsString();
            added.userFirstName = match.get("firstName").getAsString();
            added.userLastName = match.get("lastName").getAsString();
            added.applicantType = ApplicantType.C;
            response.applicantInfo.data.addedUsers = new ApplicantEligibility[] { added };
            return response;
        }
        application.addProperty("wrongMatches", ++wrong);
        StatusDetail detail = new StatusDetail();
        detail.statusCode = wrong >= MAX_WRONG_MATCHES ? "CC14" : "CC10";
        detail.statusMsg = wrong >= MAX_WRONG_MATCHES ? "No more co-applicants can be added to this application."
                : "The co-applicant's details do not match our records.";
        response.applicantInfo.data.statusDetails = new StatusDetail[] { detail };
        return response;
    }

    /**
     * Decides from the yearly income (with the co-applicant's) and the housing payment: declined
     * under 15,000 or when housing takes over half the income, approved from 30,000 when it takes
     * at most 35%, else referred for review.
     */
    private ApplyCreditCardOperation.Response apply(JsonObject member, ApplyCreditCardOperation.Request request) throws Exception {
        JsonObject application = application(member, request.applicationID);
        JsonObject offer = offer(request.productID);
        if (application == null || offer == null) {
            return BankStandIn.fail(ApplyCreditCardOperation.Response.class, "CC00", "We could not find your application. Please start again.");
        }
        if (application.has("decision")) {
            return BankStandIn.fail(ApplyCreditCardOperation.Response.class, "CC23", "This application has already been submitted.");
        }
        double income = amount(request.income);
        if (application.has("coApplicant")) {
            income += amount(application.getAsJsonObject("coApplicant").get("income").getAsString());
        }
        double share = income > 0 ? amount(request.housingPmt) * 12 / income : 1;
        ApplyCreditCardOperation.Response response = BankStandIn.succeed(new ApplyCreditCardOperation.Response());
        ApplyCreditCardOperation.Response.Payload.Data decision = response.applyCreditCard.data;
        if (income < 15000 || share > 0.5) {
            decision.appStatus = ApplyCreditCardOperation.Response.Payload.Data.AppStatus.DECLINED;
        } else if (income >= 30000 && share <= 0.35) {
            decision.appStatus = ApplyCreditCardOperation.Response.Payload.Data.AppStatus.APPROVED;
            decision.cardAPR = offer.get("apr").getAsDouble();
            decision.creditLimit = Math.min(offer.get("maxLimit").getAsDouble(), Math.floor(income * 0.2 / 500) * 500);
        } else {
            decision.appStatus = ApplyCreditCardOperation.Response.Payload.Data.AppStatus.REVIEW;
        }
        application.addProperty("productID", request.productID);
        application.addProperty("decision", decision.appStatus.name());
        return response;
    }

    private static double amount(String digits) {
        return digits == null || digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    private static JsonArray applications(JsonObject member) {
        if (!member.has("creditCardApplications")) {
            member.add("creditCardApplications", new JsonArray());
        }
        return member.getAsJsonArray("creditCardApplications");
    }

    private static JsonObject application(JsonObject member, String applicationID) {
        for (JsonElement application : applications(member)) {
            if (application.getAsJsonObject().get("applicationID").getAsString().equals(applicationID)) {
                return application.getAsJsonObject();
            }
        }
        return null;
    }
}
