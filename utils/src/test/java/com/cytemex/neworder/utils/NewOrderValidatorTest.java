/*
 * Loads a sample new-order JSON from the classpath, edits one value at a dotted path, and runs it
 * through the validator's two checks in order, comparing the NewOrderException message with the
 * expected constant exactly. Each edit starts from a fresh parse of the resource, so cases never
 * share state. A last test checks customer code generation on a worked number.
 */
package com.cytemex.neworder.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.cytemex.neworder.exception.NewOrderException;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class NewOrderValidatorTest {

    /**
     * Path prefix to the pod of the first user account of the first billing account of the first
     * customer account; cases append a pod field, or swap "pod." to reach userAccountParam.
     */
    private static final String UA = "customerAccount.0.billingAccount.0.userAccount.0.pod.";

    /**
     * getResourceAsStream gives null when the resource is missing, so a missing file fails here
     * with a NullPointerException.
     */
    private static String request() throws Exception {
        return new String(NewOrderValidatorTest.class.getResourceAsStream("/new-order.json").readAllBytes(), StandardCharsets.UTF_8);
    }

    // the request with the value at path (keys and array indexes, dot separated) replaced, or removed when null
    private static String request(String path, String value) throws Exception {
        JsonObject root = JsonParser.parseString(request()).getAsJsonObject();
        // The dot is escaped because split takes a regex. For example,
        // "contract.price.0.priceElementType" gives four keys: the loop walks the first three,
        // reading "0" as an index because price is an array. The last key must name a field of an
        // object.
        String[] keys = path.split("\\.");
        JsonElement parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            parent = parent.isJsonArray() ? parent.getAsJsonArray().get(Integer.parseInt(keys[i])) : parent.getAsJsonObject().get(keys[i]);
        }
        // remove drops the key entirely. addProperty replaces or adds it, always as a JSON string,
        // so the edited field is a string even where the sample holds a number.
        if (value == null) {
            parent.getAsJsonObject().remove(keys[keys.length - 1]);
        } else {
            parent.getAsJsonObject().addProperty(keys[keys.length - 1], value);
        }
        return root.toString();
    }

    /**
     * checkRequiredField works on the raw string, and its result feeds the contract and price
     * check, so a missing field is reported before any contract or price problem.
     */
    private static void validate(String params) {
        NewOrderValidator.checkContractOptionsAndPrices(NewOrderValidator.checkRequiredField(params));
    }

    @Test
    void completeRequestPasses() throws Exception {
        assertDoesNotThrow(() -> validate(request()));
        // an existing contract given by its code alone
        JsonObject byCode = JsonParser.parseString(request("contract", null)).getAsJsonObject();
        byCode.addProperty("codeContract", "CT-1");
        assertDoesNotThrow(() -> validate(byCode.toString()));
    }

    static Stream<Arguments> badRequests() {
        // Each case is a path, a value (null removes the field) and the expected message;
        // String.format puts the field name the validator reports into the constant.
        return Stream.of(
                Arguments.of("codeSeller", null, String.format(NewOrderException.ERROR_003, "customer.codeSeller")),
                Arguments.of("customerAccount", null, String.format(NewOrderException.ERROR_003, "customerAccount")),
                Arguments.of(UA.replace("pod.", "userAccountParam.company"), null, String.format(NewOrderException.ERROR_003, "userAccount.company")),
                Arguments.of("contract.offerCode", null, String.format(NewOrderException.ERROR_003, "contract.offerCode")),
                Arguments.of(UA + "elec.requestCode", null, String.format(NewOrderException.ERROR_003, "elec.requestCode")),
                Arguments.of("codeSeller", "ACME", NewOrderException.ERROR_004),
                Arguments.of("customer.interlocutor.phone", "01 42 AB", String.format(NewOrderException.ERROR_001, "customer.phone")),
                Arguments.of("customer.interlocutor.firstName", "J3an", String.format(NewOrderException.ERROR_001, "customer.firstName or lastName")),
                Arguments.of("customer.address.zipCode", "7500", String.format(NewOrderException.ERROR_001, "customer.zipCode")),
                Arguments.of("customer.address.city", "75002", String.format(NewOrderException.ERROR_001, "customer.country or city")),
                Arguments.of(UA + "podParam.grid", "EDF", String.format(NewOrderException.ERROR_001, "pod.grid")),
                Arguments.of(UA + "podParam.podCodeInsee", "75-102", String.format(NewOrderException.ERROR_001, "userAccount.podCodeInsee")),
                Arguments.of(UA + "podParam.podCodeInsee", "751021234567890", String.format(NewOrderException.ERROR_001, "userAccount.podCodeInsee")),
                Arguments.of(UA + "elec.activationRequestDate", "2020-01-01", NewOrderException.ERROR_019),
                Arguments.of(UA + "elec.activationRequestDate", "2099-13-45", String.format(NewOrderException.ERROR_DATE_DATE_FORMAT, "activationRequestDate")),
                Arguments.of("contract.price.0.lines.0.values.0.validityEndDate", "2101-02-30",
                        String.format(NewOrderException.ERROR_DATE_DATE_FORMAT, "validityStartDateorvalidityEndDate")),
                Arguments.of(UA + "elec.requestedPuissanceSouscrite", null, NewOrderException.ERROR_023),
                Arguments.of("contract.price.0.priceElementType", "CONSO_FOUR", String.format(NewOrderException.ERROR_034, "GO")),
                Arguments.of("contract.endDate", "2098-12-31", NewOrderException.ERROR_031));
    }

    @ParameterizedTest
    @MethodSource("badRequests")
    void badRequestIsRejected(String path, String value, String message) throws Exception {
        // The request is built outside the lambda so only validate runs under assertThrows, and a
        // bad path fails the test directly.
        String params = request(path, value);
        // assertThrows returns the thrown exception, so its message can be compared.
        assertEquals(message, assertThrows(NewOrderException.class, () -> validate(params)).getMessage());
    }

    @Test
    void aCustomerInterlocutorSetToNullIsLeftOut() throws Exception {
        JsonObject root = JsonParser.parseString(request()).getAsJsonObject();
        // An explicit JSON null differs from a removed key; the validator must accept it as
        // absent.
        root.getAsJsonObject("customer").add("interlocutor", JsonNull.INSTANCE);
        assertDoesNotThrow(() -> validate(root.toString()));
    }

    @Test
    void aBillingRecipientWithoutCompanyNorPhoneIsRejected() throws Exception {
        JsonObject root = JsonParser.parseString(request()).getAsJsonObject();
        // Same path as the first segments of UA, reached by hand because whole objects are
        // replaced here.
        JsonObject billingAccount = root.getAsJsonArray("customerAccount").get(0).getAsJsonObject().getAsJsonArray("billingAccount").get(0).getAsJsonObject();
        billingAccount.addProperty("alternativeRecipient", true);
        // With alternativeRecipient set, this recipient has an address and a name but neither
        // company nor phone, which must give ERROR_040 formatted with an empty string.
        billingAccount.add("billingAccountParam", JsonParser.parseString("{\"address\":{\"address1\":\"1 rue Hugo\",\"zipCode\":\"69003\","
                + "\"city\":\"Lyon\",\"country\":\"France\"},\"interlocutor\":{\"title\":\"Mme\",\"firstName\":\"Anne\",\"lastName\":\"Durand\"}}"));
        assertEquals(String.format(NewOrderException.ERROR_040, ""), assertThrows(NewOrderException.class, () -> validate(root.toString())).getMessage());
    }

    @Test
    void generateCustomerCode() {
        // 12345 * 3 = 00037035, digits reordered 0,6,2,7,1,3,5,4 -> 03050307, grouped 03-050-307
        assertEquals("END203-050-307", NewOrderUtils.generateCustomerCode(12345, "ENDESA", "B2B"));
        // Same number, so the same digit group; only the prefix changes with brand and segment.
        assertEquals("ALP103-050-307", NewOrderUtils.generateCustomerCode(12345, "Ibis", "B2C"));
    }
}
