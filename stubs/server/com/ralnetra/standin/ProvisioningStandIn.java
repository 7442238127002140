/*
 * Stand-in for the device credential provisioning service (the endpoint that the configuration
 * names VeriSharedSecret), for tests and the start command: an HTTPS server on loopback whose key
 * the build makes (target/standin-tls.p12, for 127.0.0.1). It answers the GetSharedSecret request
 * that the app's Provisioner sends: for an activation code that QLIActivate handed out, it makes a
 * fresh credential id and secret, keeps them with the member in the bank's state, and returns the
 * secret encrypted with a key derived from the activation code (PBE-AES128-CBC, HMAC-SHA1 digest),
 * with the time step and its clock's UTC time ("provisioning" in stubs/bank-data.json). Not the
 * real service.
 */
package com.ralnetra.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class ProvisioningStandIn {

    static final int PORT = 18443;
    static final String URL = "https://127.0.0.1:" + PORT + "/provisioning";
    private static final File KEY = new File("target/standin-tls.p12");
    private static final char[] PASSWORD = "standin".toCharArray();

    private final BankStandIn bank;
    private final SecureRandom random = new SecureRandom();

    ProvisioningStandIn(BankStandIn bank) {
        this.bank = bank;
    }

    void start() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(KEY), PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException("No key for the HTTPS stand-in in " + KEY, e);
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    InputStream in = exchange.getRequestBody();
                    String request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    byte[] reply;
                    synchronized (bank) {
                        reply = provision(request).getBytes(StandardCharsets.UTF_8);
                    }
                    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                    exchange.sendResponseHeaders(200, reply.length);
                    exchange.getResponseBody().write(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The GetSharedSecret reply: a new credential for a pending activation code, or a reason code. */
    private String provision(String request) throws Exception {
        String requestId = find(request, "<GetSharedSecret\\b[^>]*\\sId=\"([^\"]*)\"");
        String code = find(request, "<ActivationCode>([^<]*)</ActivationCode>");
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetSharedSecretResponse Version=\"2.0\" RequestId=\""
                + requestId + "\">";
        JsonObject member = null;
        for (JsonElement each : bank.data.getAsJsonArray("members")) {
            if (each.getAsJsonObject().has("activationCode")
                    && each.getAsJsonObject().get("activationCode").getAsString().equals(code)) {
                member = each.getAsJsonObject();
            }
        }
        if (member == null) {
            return head + "<Status><ReasonCode>1A</ReasonCode><StatusMessage>Unknown activation code</StatusMessage>"
                    + "</Status></GetSharedSecretResponse>";
        }
        member.remove("activationCode");
        JsonObject settings = bank.data.getAsJsonObject("provisioning");
        int timeStep = settings.get("timeStep").getAsInt();
        int iterations = settings.get("pbeIterations").getAsInt();
        byte[] secret = randomBytes(20), salt = randomBytes(8), iv = randomBytes(16);
        String credentialId = find(request, "<TokenModel>([^<]*)</TokenModel>") + (100000000 + random.nextInt(900000000));
        JsonObject credential = new JsonObject();
        credential.addProperty("credentialId", credentialId);
        credential.addProperty("secret", Base64.getEncoder().encodeToString(secret));
        credential.addProperty("timeStep", timeStep);
        credential.addProperty("registered", false);
        member.getAsJsonArray("credentials").add(credential);

        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(code.toCharArray(), salt, iterations, 128)).getEncoded();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = aes.doFinal(secret);
        byte[] cipher = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, cipher, 0, iv.length);
        System.arraycopy(body, 0, cipher, iv.length, body.length);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        long clock = bank.now() + settings.get("clockSkewSeconds").getAsLong() * 1000;
        Base64.Encoder base64 = Base64.getEncoder();
        return head + "<Status><ReasonCode>0</ReasonCode></Status>"
                + "<SharedSecretDeliveryMethod>HTTPS</SharedSecretDeliveryMethod>"
                + "<SecretContainer Version=\"1.0\"><EncryptionMethod><EncryptionAlgorithm>PBE-AES128-CBC</EncryptionAlgorithm>"
                + "<PBESalt>" + base64.encodeToString(salt) + "</PBESalt><PBEIterationCount>" + iterations
                + "</PBEIterationCount></EncryptionMethod><Device><Secret type=\"HOTP\" Id=\"" + credentialId + "\">"
                + "<Issuer>Bank stand-in</Issuer><Usage otp=\"true\"><TimeStep>" + timeStep + "</TimeStep><Time>0</Time>"
                + "<ClockDrift>0</ClockDrift></Usage><FriendlyName>" + member.get("firstName").getAsString() + "</FriendlyName>"
                + "<Data><Cipher>" + base64.encodeToString(cipher) + "</Cipher><Digest algorithm=\"HMAC-SHA1\">"
                + base64.encodeToString(mac.doFinal(cipher)) + "</Digest></Data><Expiry>2099-12-31</Expiry></Secret>"
                + "</Device></SecretContainer><UTCTimestamp>" + clock / 1000 + "</UTCTimestamp></GetSharedSecretResponse>";
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
