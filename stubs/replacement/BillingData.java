/*
 * Billing rules shared by the Orion replacement (replacement.OrionService: saved payment methods,
 * payments, external payment sessions, encryption) and the portal replacement
 * (replacement.PortalService: accounts, statements, the MyChart payment web pages). It stands in
 * for the payment processor and the portal's payment workflow: checks card numbers (Luhn, brand,
 * expiry), security codes and bank routing numbers, keeps the external payment sessions, turns
 * the relative dates of stubs/data/orion.json ("daysAgo") into real dates, encrypts values the
 * way /epicencryption hands them out, and draws statement PDFs from the account data.
 * The billing data itself lives in the Orion data of each patient ("billing", "insuranceCoverages").
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class BillingData {

    /** Session states of an external payment session (GetExtPmtResultModel / OrionExternalPaymentResult). */
    static final int SESSION_STARTED = 1;
    static final int SESSION_IN_PROGRESS = 3;
    static final int SESSION_ADDED = 6;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Key of the values /epicencryption hands out (AES); fixed so encrypted values survive a restart. */
    private static final byte[] ENCRYPTION_KEY = "stub-epic-encrypt".substring(0, 16).getBytes(StandardCharsets.UTF_8);

    /** External payment sessions by session id. */
    private static final Map<String, PaymentSession> SESSIONS = new ConcurrentHashMap<>();

    private BillingData() {
    }

    /** One visit to the external payment page: whose it is, for which visit or account, how far it got. */
    static final class PaymentSession {
        final String id;
        final String myChartId;
        final String csn;
        final String guarantorId;
        volatile int state = SESSION_STARTED;
        volatile String confirmationId = "";

        PaymentSession(String id, String myChartId, String csn, String guarantorId) {
            this.id = id;
            this.myChartId = myChartId;
            this.csn = csn == null ? "" : csn;
            this.guarantorId = guarantorId == null ? "" : guarantorId;
        }
    }

    static PaymentSession newSession(String myChartId, String csn, String guarantorId) {
        PaymentSession session = new PaymentSession(token("EPS"), myChartId, csn, guarantorId);
        SESSIONS.put(session.id, session);
        return session;
    }

    static PaymentSession session(String id) {
        return id == null ? null : SESSIONS.get(id);
    }

    static boolean clearSession(String id) {
        return id != null && SESSIONS.remove(id) != null;
    }

    static void reset() {
        SESSIONS.clear();
    }

    // ---------------------------------------------------------------------------------------------
    // Amounts and dates
    // ---------------------------------------------------------------------------------------------

    static BigDecimal amount(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.getAsString().trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The portal's date-time form (yyyy-MM-ddTHH:mm:ss) of today plus days, at 9:00. */
    static String serverDate(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    /** A stored date: "date" as given, else "daysAgo" before today. */
    static String date(JsonObject item) {
        if (item.has("date")) {
            return item.get("date").getAsString();
        }
        return serverDate(-(item.has("daysAgo") ? item.get("daysAgo").getAsInt() : 0));
    }

    // ---------------------------------------------------------------------------------------------
    // Cards and bank accounts
    // ---------------------------------------------------------------------------------------------

    /** Brand number of a card number (1 Visa, 2 MasterCard, 3 American Express, 4 Discover, 5 Diners Club), 0 if none. */
    static int brand(String number) {
        if (number.matches("4\\d{12}(\\d{3})?")) {
            return 1;
        } else if (number.matches("5[1-5]\\d{14}")) {
            return 2;
        } else if (number.matches("3[47]\\d{13}")) {
            return 3;
        } else if (number.matches("6(011|5\\d{2})\\d{12}")) {
            return 4;
        } else if (number.matches("3(0[0-5]|[68]\\d)\\d{11}")) {
            return 5;
        }
        return 0;
    }

    static String brandTitle(int brand) {
        switch (brand) {
            case 1:
                return "Visa";
            case 2:
                return "MasterCard";
            case 3:
                return "American Express";
            case 4:
                return "Discover";
            case 5:
                return "Diners Club";
            default:
                return "";
        }
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** Why a new card is refused, or null when it is accepted. */
    static String cardProblem(String number, String month, String year, String securityCode) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{13,19}") || brand(digits) == 0 || !luhn(digits)) {
            return "The card number is not valid.";
        }
        int mm;
        int yyyy;
        try {
            mm = Integer.parseInt(month.trim());
            yyyy = Integer.parseInt(year.trim());
        } catch (RuntimeException e) {
            return "The expiration date is not valid.";
        }
        Calendar today = Calendar.getInstance();
        int thisMonth = today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1;
        if (mm < 1 || mm > 12 || yyyy * 12 + mm < thisMonth) {
            return "The card has expired.";
        }
        if (securityCode != null && !securityCodeFits(String.valueOf(brand(digits)), securityCode)) {
            return "The security code is not valid.";
        }
        return null;
    }

    /** American Express codes have 4 digits, the others 3. */
    static boolean securityCodeFits(String brandNumber, String code) {
        return code != null && code.matches("3".equals(brandNumber) ? "\\d{4}" : "\\d{3}");
    }

    /** ABA routing number: 9 digits with the 3-7-1 check sum. */
    static boolean routingNumber(String number) {
        if (number == null || !number.matches("\\d{9}")) {
            return false;
        }
        int[] weights = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (number.charAt(i) - '0') * weights[i % 3];
        }
        return sum % 10 == 0;
    }

    /** Why a new bank account is refused, or null when it is accepted. */
    static String bankProblem(String routing, String account, String holder) {
        if (!routingNumber(routing)) {
            return "The routing number is not valid.";
        }
        if (account == null || !account.matches("\\d{4,17}")) {
            return "The account number is not valid.";
        }
        if (holder == null || holder.trim().isEmpty()) {
            return "The account holder's name is required.";
        }
        return null;
    }

    /** A saved card as the saved payment methods list it (OrionCreditCard). */
    static JsonObject cardMethod(String number, String holder, String month, String year, String nickname) {
        String digits = number.replaceAll("[\\s-]", "");
        int brand = brand(digits);
        JsonObject card = method(0, digits.substring(digits.length() - 4), nickname);
        card.addProperty("token", token("TOK-CARD"));
        card.addProperty("cardholderName", holder == null ? "" : holder.trim());
        card.addProperty("expMM", String.format(Locale.US, "%02d", Integer.parseInt(month.trim())));
        card.addProperty("expYYYY", year.trim());
        card.addProperty("brandNumber", String.valueOf(brand));
        card.addProperty("brandTitle", brandTitle(brand));
        return card;
    }

    /** A saved bank account as the saved payment methods list it (1 checking, 2 savings). */
    static JsonObject bankMethod(String account, String holder, int type, String nickname) {
        JsonObject bank = method(1, account.substring(account.length() - 4), nickname);
        bank.addProperty("token", token("TOK-BANK"));
        bank.addProperty("bankAccountName", holder.trim());
        bank.addProperty("bankAccountTypeTitle", type == 2 ? "Savings" : "Checking");
        bank.addProperty("bankAccountTypeNumber", type == 2 ? 2 : 1);
        bank.addProperty("bankAccountTypeNumberInt", type == 2 ? 2 : 1);
        return bank;
    }

    private static JsonObject method(int type, String lastFour, String nickname) {
        JsonObject method = new JsonObject();
        method.addProperty("paymentMethodType", type);
        method.addProperty("lastFourDigits", lastFour);
        method.addProperty("nickname", nickname == null ? "" : nickname);
        for (String key : new String[]{"cardholderName", "expMM", "expYYYY", "brandNumber", "brandTitle", "bankAccountName",
                "bankAccountTypeTitle"}) {
            method.addProperty(key, "");
        }
        method.addProperty("bankAccountTypeNumber", 0);
        method.addProperty("bankAccountTypeNumberInt", 0);
        return method;
    }

    /** "Visa ending 1111" / "Checking ending 6789": how a payment's source is listed. */
    static String source(JsonObject method) {
        String kind = method.get("paymentMethodType").getAsInt() == 0
                ? method.get("brandTitle").getAsString() : method.get("bankAccountTypeTitle").getAsString();
        return kind + " ending " + method.get("lastFourDigits").getAsString();
    }

    /** The saved payment methods of a patient's billing data. */
    static JsonArray savedMethods(JsonObject billing) {
        if (!billing.has("savedPaymentMethods")) {
            billing.add("savedPaymentMethods", new JsonArray());
        }
        return billing.getAsJsonArray("savedPaymentMethods");
    }

    static JsonObject account(JsonObject billing, String id) {
        if (id != null && billing.has("accounts")) {
            for (JsonElement element : billing.getAsJsonArray("accounts")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Encryption, ids, statements
    // ---------------------------------------------------------------------------------------------

    static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, "AES"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value encrypt gave, or null when the text is not one of them. */
    static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String token(String prefix) {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return prefix + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A one-page PDF of a statement: account, service area, date, balance and the account's payments. */
    static byte[] statementPdf(JsonObject account, JsonObject statement) {
        StringBuilder text = new StringBuilder();
        int y = 760;
        for (String line : new String[]{"Statement " + statement.get("billNumber").getAsString(),
                account.get("serviceAreaName").getAsString(),
                "Account " + account.get("id").getAsString() + " - " + account.get("patientName").getAsString(),
                "Statement date: " + date(statement).substring(0, 10),
                "Balance due: $" + money(amount(statement.get("balance")))}) {
            text.append("BT /F1 12 Tf 72 ").append(y).append(" Td (").append(pdfText(line)).append(") Tj ET\n");
            y -= 20;
        }
        for (JsonElement element : account.getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            text.append("BT /F1 10 Tf 72 ").append(y).append(" Td (").append(pdfText("Payment " + date(payment).substring(0, 10)
                    + "  $" + money(amount(payment.get("amount"))) + "  " + payment.get("source").getAsString())).append(") Tj ET\n");
            y -= 16;
        }
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?");
    }
}
