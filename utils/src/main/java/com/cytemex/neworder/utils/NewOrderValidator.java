/*
 * Validates an incoming new-order request in two passes and returns it as a
 * NewOrderImplementationRequest. checkRequiredField walks the raw JSON tree from the seller code
 * through customer, customer accounts, billing accounts, user accounts, delivery points and the
 * optional contract, and rejects missing, blank or unlisted values. Only then does Gson map the
 * text to the model, and checkFormat hands each format rule to the model objects' own check
 * methods. checkContractOptionsAndPrices is a separate entry for contract dates, options and
 * prices. Every failure is a NewOrderException thrown at the first problem found, so the order of
 * checks decides which message a caller sees.
 */
package com.cytemex.neworder.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytemex.neworder.NewOrderConstant;
import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.BillingAccount;
import com.cytemex.neworder.model.Contract;
import com.cytemex.neworder.model.Customer;
import com.cytemex.neworder.model.CustomerAccount;
import com.cytemex.neworder.model.Elec;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.model.Option;
import com.cytemex.neworder.model.Price;
import com.cytemex.neworder.model.UserAccount;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.PointOfDeliveryGridEnum;

/**
 * All members are static and the class declares no fields. Date formatters are created inside the
 * check that uses them rather than shared.
 */
public class NewOrderValidator {

    /**
     * Parses params into a JsonObject tree and runs the presence and allowed-value checks section
     * by section. It then maps the same text with Gson and runs checkFormat on the mapped object
     * before returning it. NewOrderException is thrown from inside forEach lambdas, so it must be
     * unchecked, and throwing it ends every enclosing loop at the first bad element.
     */
    public static NewOrderImplementationRequest checkRequiredField(String params) {

        // JsonParser.parse throws JsonSyntaxException for malformed text, and getAsJsonObject
        // throws IllegalStateException when the root is not an object. Those inputs never reach
        // the checks below.
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        // Set from customer.company.companyName once that field has passed its blank check. It
        // stays empty when the customer has no company block, and it feeds the ERROR_015 and
        // ERROR_040 messages.
        String companyName = "";

        if (jsonObject != null) {
            // JsonObject.get returns Java null for an absent member, hence the null test before
            // getAsString. A member given as JSON null is a JsonNull instead, and its getAsString
            // throws UnsupportedOperationException rather than reaching the blank test; most
            // string checks below follow this same pattern.
            if (jsonObject.get("codeSeller") == null || StringUtils.isBlank(jsonObject.get("codeSeller").getAsString())) {
                // ERROR_003 is the message this method uses for each absent or blank required
                // member, formatted with a dotted path that names the field.
                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.codeSeller"));
            } else if (!List.of("ENDESA", "Ibis").contains(jsonObject.get("codeSeller").getAsString())) {
                // Only the two listed seller codes pass. List.contains uses String.equals, so the
                // match is exact and case-sensitive, and ERROR_004 carries no field path.
                throw new NewOrderException(NewOrderException.ERROR_004);
            }

            // Customer
            if (jsonObject.get("customer") == null || jsonObject.get("customer").isJsonNull()) {
                // customer is mandatory; an absent member and an explicit JSON null are both
                // rejected here with ERROR_006.
                throw new NewOrderException(NewOrderException.ERROR_006);
            } else {
                // Inside customer, the company, address and interlocutor blocks are each optional:
                // an absent, null or empty object skips its checks. A block with any member must
                // carry all of its required fields.
                JsonObject customerJsonObject = jsonObject.get("customer").getAsJsonObject();
                // A company block with at least one member must have companyName, activitySector,
                // nafCode, category and clientSegment. They are checked in that order, so the
                // first missing one decides the error.
                if (customerJsonObject.get("company") != null && !customerJsonObject.get("company").isJsonNull() && customerJsonObject.get("company").getAsJsonObject().size() != 0) {
                    if (customerJsonObject.get("company").getAsJsonObject().get("companyName") == null ||
                            StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("companyName").getAsString())) {
                        // The companyName check comes first in this block because companyName is
                        // read right after it and used in the category error below.
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.companyName"));
                    }

                    // Captured only after the blank check, so it is never blank when formatted
                    // into ERROR_015 below.
                    companyName = customerJsonObject.get("company").getAsJsonObject().get("companyName").getAsString();

                    // activitySector must be present and one of the four listed sectors. A present
                    // but unlisted value gets ERROR_001 with the longer path
                    // customer.company.activitySector.
                    if (customerJsonObject.get("company").getAsJsonObject().get("activitySector") == null ||
                            StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.activitySector"));
                    } else if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(customerJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                        // ERROR_001 is used throughout this class for a present value that is not
                        // accepted, formatted with the field's path.
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer.company.activitySector"));
                    }

                    // nafCode is only tested for presence here; its format rule runs later in
                    // checkFormatCustomerData through checkNafCodeFormat.
                    if (customerJsonObject.get("company").getAsJsonObject().get("nafCode") == null ||
                            StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("nafCode").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.nafCode"));
                    }

                    if (customerJsonObject.get("company").getAsJsonObject().get("category") == null ||
                            StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.company.category"));
                    } else if (!List.of("B2C", "B2B", "GC", "GC-EXO", "B2B-EXO").contains(customerJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                        // An unlisted category gets ERROR_015 with the company name as its first
                        // argument, unlike the ERROR_001 used for the other lists. The
                        // account-level copies of this check pass an empty name instead.
                        throw new NewOrderException(String.format(NewOrderException.ERROR_015, companyName, "customer.company.category"));
                    }

                    if (customerJsonObject.get("company").getAsJsonObject().get("clientSegment") == null ||
                            StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.company.clientSegment"));
                    } else if (!List.of("01", "02").contains(customerJsonObject.get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                        // clientSegment is matched as text, so the leading zero matters: the
                        // number 1 reads as "1" through getAsString and fails, while "01" passes.
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer.company.clientSegment"));
                    }
                }

                // The address block is optional like company. When it has any member, address1,
                // zipCode, city and country must all be non-blank; format rules for zip, city and
                // country run later in checkFormatCustomerData.
                if (customerJsonObject.get("address") != null && !customerJsonObject.get("address").isJsonNull() && customerJsonObject.get("address").getAsJsonObject().size() != 0) {
                    if (customerJsonObject.get("address").getAsJsonObject().get("address1") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("address1").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.address1"));
                    }
                    if (customerJsonObject.get("address").getAsJsonObject().get("zipCode") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("zipCode").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.zipCode"));
                    }
                    if (customerJsonObject.get("address").getAsJsonObject().get("city") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("city").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.city"));
                    }
                    if (customerJsonObject.get("address").getAsJsonObject().get("country") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("country").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.country"));
                    }
                }

                // Interlocutor
                if (customerJsonObject.get("interlocutor") != null && !customerJsonObject.get("interlocutor").isJsonNull()) {
                    JsonObject interlocutorJsonObject = customerJsonObject.get("interlocutor").getAsJsonObject();
                    // An empty interlocutor object skips these checks, like the empty company and
                    // address blocks above.
                    if (interlocutorJsonObject != null && !interlocutorJsonObject.isJsonNull() && interlocutorJsonObject.size() != 0) {
                        if (interlocutorJsonObject.get("title") == null || StringUtils.isBlank(interlocutorJsonObject.get("title").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.title"));
                        }
                        if (interlocutorJsonObject.get("firstName") == null || StringUtils.isBlank(interlocutorJsonObject.get("firstName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.firstName"));
                        }
                        if (interlocutorJsonObject.get("lastName") == null || StringUtils.isBlank(interlocutorJsonObject.get("lastName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.lastName"));
                        }
                        if (interlocutorJsonObject.get("phone") == null || StringUtils.isBlank(interlocutorJsonObject.get("phone").getAsString())) {
                            // A missing interlocutor phone reports ERROR_040 with the customer's
                            // company name rather than ERROR_003 with a path. The name is empty
                            // when the customer has no company block.
                            throw new NewOrderException(String.format(NewOrderException.ERROR_040, companyName));
                        }
                    }
                }

                // contacts is optional, and an empty array passes. Every element present must be
                // an object with non-blank lastName and email; no other contact field is checked.
                if (customerJsonObject.get("contacts") != null && !customerJsonObject.get("contacts").isJsonNull()) {
                    JsonArray contactsJsonArray = customerJsonObject.get("contacts").getAsJsonArray();
                    // Throwing from the lambda stops forEach at the first contact that fails, so
                    // later contacts are not examined.
                    contactsJsonArray.forEach(contactJson -> {
                        if (contactJson.getAsJsonObject().get("lastName") == null || StringUtils.isBlank(contactJson.getAsJsonObject().get("lastName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.contacts.lastName"));
                        }
                        if (contactJson.getAsJsonObject().get("email") == null || StringUtils.isBlank(contactJson.getAsJsonObject().get("email").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customer.contacts.email"));
                        }
                    });
                }

            }

            // customerAccount
            JsonArray customerAccountJsonArray = jsonObject.get("customerAccount") == null || jsonObject.get("customerAccount").isJsonNull() ? null : jsonObject.get("customerAccount").getAsJsonArray();
            // customerAccount must be present as a non-null member. An empty array passes and
            // leaves nothing for the per-account checks or for checkFormat to walk.
            if (customerAccountJsonArray == null || customerAccountJsonArray.isJsonNull()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount"));
            }
            // Each customer account is checked in full, down to its billing accounts, user
            // accounts and delivery points, before the next one starts. The first failure anywhere
            // ends the walk.
            jsonObject.get("customerAccount").getAsJsonArray().forEach(jsonElement -> {
                // getAsBoolean reads a JSON true, and also parses a string primitive, so "true"
                // turns on the payer block checks too. An absent or false alternativePayer skips
                // them.
                if (jsonElement.getAsJsonObject().get("alternativePayer") != null && Boolean.TRUE.equals(jsonElement.getAsJsonObject().get("alternativePayer").getAsBoolean())) {
                    if (jsonElement.getAsJsonObject().get("customerAccountParam") == null || jsonElement.getAsJsonObject().get("customerAccountParam").isJsonNull()) {
                        // An alternative payer must supply customerAccountParam. ERROR_007 carries
                        // no field path.
                        throw new NewOrderException(NewOrderException.ERROR_007);
                    }
                    JsonObject customerAccountParamJsonObject = jsonElement.getAsJsonObject().get("customerAccountParam").getAsJsonObject();
                    // Unlike the customer level, this company block is entered only when it is a
                    // non-empty object. Its required fields and lists match the customer's company
                    // checks.
                    if (customerAccountParamJsonObject.getAsJsonObject().get("company") != null && customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().size() > 0) {
                        if (customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName") == null ||
                                StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.companyName"));
                        }

                        if (customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector") == null ||
                                StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.activitySector"));
                        } else if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount.activitySector"));
                        }

                        if (customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("nafCode") == null ||
                                StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("nafCode").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.nafCode"));
                        }

                        if (customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category") == null ||
                                StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.category"));
                        } else if (!List.of("B2C", "B2B", "GC", "GC-EXO", "B2B-EXO").contains(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category").getAsString())) {
                            // The category error here passes an empty string as the first
                            // ERROR_015 argument, since no company name has been captured at this
                            // level.
                            throw new NewOrderException(String.format(NewOrderException.ERROR_015, "", "customerAccount.category"));
                        }

                        if (customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment") == null ||
                                StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.company.clientSegment"));
                        } else if (!List.of("01", "02").contains(customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount.company.clientSegment"));
                        }

                    }

                    // For an alternative payer, address and interlocutor are mandatory blocks,
                    // unlike the optional ones under customer. The fields inside them are the same
                    // four address fields and four interlocutor fields.
                    if (customerAccountParamJsonObject.getAsJsonObject().get("address") == null || customerAccountParamJsonObject.getAsJsonObject().get("address").isJsonNull()) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.address"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("address1") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("address1").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.address1"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("zipCode") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("zipCode").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.zipCode"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("city") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("city").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.city"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("country") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("country").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.country"));
                    }

                    // Checked only after the address fields, so a payer missing both blocks is
                    // told about the address first.
                    if (customerAccountParamJsonObject.getAsJsonObject().get("interlocutor") == null || customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").isJsonNull()) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.interlocutor"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.title"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.firstName"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.lastName"));
                    }
                    if (customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone") == null || StringUtils.isBlank(customerAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_040, customerAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName")));
                    }

                }
                // paymentDetails is optional on every account, alternative payer or not. When it
                // is present, its type must be one of the three listed payment modes.
                if (jsonElement.getAsJsonObject().get("paymentDetails") != null && !jsonElement.getAsJsonObject().get("paymentDetails").isJsonNull()) {
                    if (jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type") == null ||
                            StringUtils.isBlank(jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.paymentDetails.type"));
                    } else if (!List.of("DIRECTDEBIT", "CHECK", "WIRETRANSFER").contains(jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount.paymentDetails.type"));
                    }
                }

                // billingAccount is required on every customer account, whatever alternativePayer
                // says.
                if (jsonElement.getAsJsonObject().get("billingAccount") == null || jsonElement.getAsJsonObject().get("billingAccount").isJsonNull()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "customerAccount.customerAccount.billingAccount"));
                }

                // getAsJsonArray throws IllegalStateException when billingAccount is a single
                // object instead of an array.
                JsonArray billingAccountJsonArray = jsonElement.getAsJsonObject().get("billingAccount").getAsJsonArray();
                // Billing accounts are walked in order. Each one must also carry a userAccount
                // array, enforced by the else at the end of this lambda body.
                billingAccountJsonArray.forEach(billingAccountJson -> {
                    // alternativeRecipient true requires a non-empty billingAccountParam. Company
                    // then stays optional, but address and interlocutor become mandatory, matching
                    // the alternative payer rules.
                    if (billingAccountJson.getAsJsonObject().get("alternativeRecipient") != null && Boolean.TRUE.equals(billingAccountJson.getAsJsonObject().get("alternativeRecipient").getAsBoolean())) {
                        // size() <= 0 rejects an empty object. ERROR_037 is formatted with an
                        // empty argument.
                        if (billingAccountJson.getAsJsonObject().get("billingAccountParam") == null || billingAccountJson.getAsJsonObject().get("billingAccountParam").getAsJsonObject().size() <= 0) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_037, ""));
                        }

                        JsonObject billingAccountParamJsonObject = billingAccountJson.getAsJsonObject().get("billingAccountParam").getAsJsonObject();
                        // This company test skips both an absent and a JSON-null company member,
                        // then requires the same five fields as the other company blocks.
                        if (billingAccountParamJsonObject.getAsJsonObject().get("company") != null && !billingAccountParamJsonObject.getAsJsonObject().get("company").isJsonNull()) {
                            if (billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName") == null ||
                                    StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.companyName"));
                            }

                            if (billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector") == null ||
                                    StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.activitySector"));
                            } else if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount.activitySector"));
                            }

                            if (billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("nafCode") == null ||
                                    StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("nafCode").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.nafCode"));
                            }

                            if (billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category") == null ||
                                    StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.category"));
                            } else if (!List.of("B2C", "B2B", "GC", "GC-EXO", "B2B-EXO").contains(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("category").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_015, "", "billingAccount.category"));
                            }

                            if (billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment") == null ||
                                    StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.company.clientSegment"));
                            } else if (!List.of("01", "02").contains(billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("clientSegment").getAsString())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount.company.clientSegment"));
                            }

                        }

                        // The address block is required here even when company is absent, so a
                        // recipient without company still needs a full address.
                        if (billingAccountParamJsonObject.getAsJsonObject().get("address") == null || billingAccountParamJsonObject.getAsJsonObject().get("address").isJsonNull()) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.address"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("address1") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("address1").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.address1"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("zipCode") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("zipCode").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.zipCode"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("city") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("city").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.city"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("country") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("address").getAsJsonObject().get("country").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.country"));
                        }

                        // The interlocutor block is required for an alternative recipient, and
                        // each of its four fields is checked in turn.
                        if (billingAccountParamJsonObject.getAsJsonObject().get("interlocutor") == null || billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").isJsonNull()) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.interlocutor"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.title"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.firstName"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                            throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.lastName"));
                        }
                        if (billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone") == null ||
                                StringUtils.isBlank(billingAccountParamJsonObject.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                            // The phone message takes the recipient's company name when a company
                            // block exists, and an empty string otherwise. A recipient without
                            // company therefore still gets ERROR_040.
                            throw new NewOrderException(String.format(NewOrderException.ERROR_040, billingAccountParamJsonObject.getAsJsonObject().get("company") == null
                                    || billingAccountParamJsonObject.getAsJsonObject().get("company").isJsonNull() ? "" : billingAccountParamJsonObject.getAsJsonObject().get("company").getAsJsonObject().get("companyName").getAsString()));
                        }
                    }


                    // userAccount is required for every billing account, whether or not it has an
                    // alternative recipient. An absent or JSON-null member reaches the else below.
                    if (billingAccountJson.getAsJsonObject().get("userAccount") != null && !billingAccountJson.getAsJsonObject().get("userAccount").isJsonNull()) {
                        JsonArray userAccountJsonArray = billingAccountJson.getAsJsonObject().get("userAccount").getAsJsonArray();
                        userAccountJsonArray.forEach(userAccountJson -> {
                            // userAccountParam is optional. When it is a non-empty object, company
                            // and interlocutor inside it become mandatory.
                            if (userAccountJson.getAsJsonObject().get("userAccountParam") != null && userAccountJson.getAsJsonObject().get("userAccountParam").getAsJsonObject().size() > 0) {

                                JsonObject userAccountParam = userAccountJson.getAsJsonObject().get("userAccountParam").getAsJsonObject();

                                // Only activitySector is demanded from a user-account company.
                                // companyName, nafCode, category and clientSegment are not checked
                                // at this level.
                                if (userAccountParam.getAsJsonObject().get("company") == null || userAccountParam.getAsJsonObject().get("company").isJsonNull()) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.company"));
                                }
                                if (userAccountParam.getAsJsonObject().get("company").getAsJsonObject().get("activitySector") == null ||
                                        StringUtils.isBlank(userAccountParam.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.activitySector"));
                                } else if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(userAccountParam.getAsJsonObject().get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "userAccount.activitySector"));
                                }

                                if (userAccountParam.getAsJsonObject().get("interlocutor") == null || userAccountParam.getAsJsonObject().get("interlocutor").isJsonNull()) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.interlocutor"));
                                }
                                if (userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title") == null ||
                                        StringUtils.isBlank(userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.title"));
                                }
                                // These interlocutor fields also test isJsonNull. An explicit JSON
                                // null therefore yields NewOrderException with ERROR_003 instead
                                // of an exception from getAsString.
                                if (userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName") == null || userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName").isJsonNull() ||
                                        StringUtils.isBlank(userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.firstName"));
                                }
                                if (userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName") == null || userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName").isJsonNull() ||
                                        StringUtils.isBlank(userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.lastName"));
                                }
                                // A missing user-account phone uses ERROR_003 with its path, not
                                // the ERROR_040 used for the customer, payer and recipient phones.
                                if (userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone") == null || userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone").isJsonNull() ||
                                        StringUtils.isBlank(userAccountParam.getAsJsonObject().get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "userAccount.phone"));
                                }

                            }

                            // pod is optional. A non-empty pod object requires podParam, and its
                            // elec block is optional in turn.
                            if (userAccountJson.getAsJsonObject().get("pod") != null && userAccountJson.getAsJsonObject().get("pod").getAsJsonObject().size() > 0) {
                                JsonObject podJsonObject = userAccountJson.getAsJsonObject().get("pod").getAsJsonObject();

                                if (podJsonObject.get("podParam") == null || podJsonObject.get("podParam").isJsonNull()) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "pod.podParam"));
                                }

                                // podParam must be an object here; getAsJsonObject throws
                                // IllegalStateException for an array or primitive.
                                JsonObject podParamJsonObject = podJsonObject.get("podParam").getAsJsonObject();

                                if (podParamJsonObject.get("energyType") == null || podParamJsonObject.get("energyType").isJsonNull() ||
                                        StringUtils.isBlank(podParamJsonObject.get("energyType").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "pod.energyType"));
                                } else if (!"ELEC".equals(podParamJsonObject.get("energyType").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "pod.energyType"));
                                }

                                // podNumber must be non-blank at this point, because the
                                // requestedFta error below formats it into ERROR_018.
                                if (podParamJsonObject.get("podNumber") == null || podParamJsonObject.get("podNumber").isJsonNull() ||
                                        StringUtils.isBlank(podParamJsonObject.get("podNumber").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "pod.podNumber"));
                                }

                                if (podParamJsonObject.get("podCodeInsee") == null || podParamJsonObject.get("podCodeInsee").isJsonNull() ||
                                        StringUtils.isBlank(podParamJsonObject.get("podCodeInsee").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "pod.podCodeInsee"));
                                }

                                // codeEIC is checked for presence only. podNumber and podCodeInsee
                                // get further format checks later in checkFormatDataUserAccount.
                                if (podParamJsonObject.get("codeEIC") == null || podParamJsonObject.get("codeEIC").isJsonNull() ||
                                        StringUtils.isBlank(podParamJsonObject.get("codeEIC").getAsString())) {
                                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "pod.codeEIC"));
                                }

                                // When the elec block has any member, requestedOptionTarifaire,
                                // requestedFta, activationRequestDate and requestCode are all
                                // required. Power and percentage rules come later in
                                // checkElecControls, on the mapped value.
                                if (podJsonObject.get("elec") != null && podJsonObject.get("elec").getAsJsonObject().size() > 0) {
                                    JsonObject elecJsonObject = podJsonObject.getAsJsonObject().get("elec").getAsJsonObject();

                                    // The tariff option must be one of the five listed codes; the
                                    // same list is applied again to price values in
                                    // checkContractRequest.
                                    if (elecJsonObject.get("requestedOptionTarifaire") == null || StringUtils.isBlank(elecJsonObject.get("requestedOptionTarifaire").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "elec.requestedOptionTarifaire"));
                                    } else if (!List.of("F_BASE", "F_BASE_LU", "F_HPHC", "F_4T", "F_5T").contains(elecJsonObject.get("requestedOptionTarifaire").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "elec.requestedOptionTarifaire"));
                                    }

                                    if (elecJsonObject.get("requestedFta") == null || StringUtils.isBlank(elecJsonObject.get("requestedFta").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "elec.requestedFta"));
                                    } else if (!List.of("BTINFCU4", "BTINFCU", "BTINFMU4",
                                            "BTINFMUDT", "BTINFLU", "BTINFCU4", "BTINFLU4", "HTACU5",
                                            "HTALU5", "BTINFCUST", "BTSUPLU", "BTSUPMU", "BTSUPCU4",
                                            "BTSUPLU4").contains(elecJsonObject.get("requestedFta").getAsString())) {
                                        // An unlisted FTA names the delivery point rather than the
                                        // field, through ERROR_018 and the podNumber checked
                                        // above.
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_018, podParamJsonObject.get("podNumber").getAsString()));
                                    }

                                    if (elecJsonObject.get("activationRequestDate") == null || StringUtils.isBlank(elecJsonObject.get("activationRequestDate").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "elec.activationRequestDate"));
                                    } else {
                                        // A fresh SimpleDateFormat is created for each check. The
                                        // class keeps parse state and is not thread-safe, so no
                                        // instance is shared across calls.
                                        SimpleDateFormat formatter = new SimpleDateFormat(NewOrderConstant.DATE_FORMATER);
                                        // Non-lenient parsing rejects out-of-range parts, such as
                                        // a month of 13, instead of rolling them over into the
                                        // next year.
                                        formatter.setLenient(false);
                                        try {
                                            // Only the format is checked here. The rule that the
                                            // date lies in the future is enforced later, by
                                            // checkElecControls on the mapped value.
                                            formatter.parse(elecJsonObject.get("activationRequestDate").getAsString());
                                        } catch (ParseException e) {
                                            // ParseException is a checked exception and cannot
                                            // leave the forEach lambda, so it is turned into
                                            // NewOrderException here.
                                            throw new NewOrderException(String.format(NewOrderException.ERROR_DATE_DATE_FORMAT, "activationRequestDate"));
                                        }
                                    }

                                    // requestCode must be one of the three listed codes. It is the
                                    // last elec check, so a bad date is reported before a bad
                                    // request code.
                                    if (elecJsonObject.get("requestCode") == null || StringUtils.isBlank(elecJsonObject.get("requestCode").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "elec.requestCode"));
                                    } else if (!List.of("MES", "CFN", "PMS").contains(elecJsonObject.get("requestCode").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "elec.requestCode"));
                                    }

                                }
                            }
                        });
                    } else {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "billingAccount.userAccount"));
                    }
                });
            });

            // Contract
            if (jsonObject.get("contract") != null && jsonObject.get("contract").getAsJsonObject().size() > 0) {
                // The contract block is optional here, and whether a request needs one is decided
                // in checkContractOptionsAndPrices. When the block is present and non-empty,
                // offerCode, the three dates and price are required.
                JsonObject contractJsonObject = jsonObject.get("contract").getAsJsonObject();

                if (contractJsonObject.get("offerCode") == null || StringUtils.isBlank(contractJsonObject.get("offerCode").getAsString())) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "contract.offerCode"));
                } else if (!List.of("OF_VEMS_ELEC_PF", "OF_VEMS_ELEC_TRVX_C5").contains(contractJsonObject.get("offerCode").getAsString())) {
                    // An offerCode outside the two accepted offers gives ERROR_027, which takes no
                    // argument.
                    throw new NewOrderException(NewOrderException.ERROR_027);
                }

                // startDate, endDate and signDate are checked for presence only. Their order is
                // compared in checkContractRequest, and signDate is required again as a value in
                // checkContractOptionsAndPrices.
                if (contractJsonObject.get("startDate") == null || StringUtils.isBlank(contractJsonObject.get("startDate").getAsString())) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "contract.startDate"));
                }
                if (contractJsonObject.get("endDate") == null || StringUtils.isBlank(contractJsonObject.get("endDate").getAsString())) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "contract.endDate"));
                }
                if (contractJsonObject.get("signDate") == null || StringUtils.isBlank(contractJsonObject.get("signDate").getAsString())) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "contract.signDate"));
                }
                if (contractJsonObject.get("price") == null || contractJsonObject.get("price").isJsonNull()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_003, "contract.price"));
                }

                // Each price entry needs a listed priceElementType, a priceListCodeExt and a lines
                // array. Each line needs a values array, and each value needs both validity dates,
                // a price and a unit.
                JsonArray priceJsonArray = contractJsonObject.get("price").getAsJsonArray();

                priceJsonArray.forEach(priceJson -> {
                    if (priceJson.getAsJsonObject().get("priceElementType") == null || StringUtils.isBlank(priceJson.getAsJsonObject().get("priceElementType").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "price.priceElementType"));
                    } else if (!List.of("ABO_FOUR", "CONSO_FOUR", "CAPA", "CAPACITE", "CONSO_CEE", "GO", "SERVICE_CLIENT", "SERVICE_ENERGIE", "CONSO_ARENH").contains(priceJson.getAsJsonObject().get("priceElementType").getAsString())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "price.priceElementType"));
                    }

                    if (priceJson.getAsJsonObject().get("priceListCodeExt") == null || StringUtils.isBlank(priceJson.getAsJsonObject().get("priceListCodeExt").getAsString())) {
                        // A missing priceListCodeExt gives ERROR_041, with no field path.
                        throw new NewOrderException(NewOrderException.ERROR_041);
                    }

                    if (priceJson.getAsJsonObject().get("lines") == null || priceJson.getAsJsonObject().get("lines").isJsonNull()) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "price.lines"));
                    } else {
                        JsonArray linesJsonArray = priceJson.getAsJsonObject().get("lines").getAsJsonArray();

                        linesJsonArray.forEach(lineJson -> {
                            if (lineJson.getAsJsonObject().get("values") == null || lineJson.getAsJsonObject().get("values").isJsonNull()) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_003, "lines.values"));
                            } else {
                                JsonArray valuesJsonArray = lineJson.getAsJsonObject().get("values").getAsJsonArray();

                                valuesJsonArray.forEach(valueJson -> {
                                    // Both validity dates are required before either is parsed, so
                                    // the start-date parse below never meets a missing member.
                                    if (valueJson.getAsJsonObject().get("validityStartDate") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("validityStartDate").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "values.validityStartDate"));
                                    }
                                    if (valueJson.getAsJsonObject().get("validityEndDate") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("validityEndDate").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_003, "values.validityEndDate"));
                                    } else {
                                        // The end date is parsed first, then the start. A format
                                        // error in either one reaches the same catch, whose
                                        // message names both fields at once.
                                        SimpleDateFormat formatter = new SimpleDateFormat(NewOrderConstant.DATE_FORMATER);
                                        formatter.setLenient(false);
                                        try {
                                            // The end must be strictly after the start: equal
                                            // dates give compareTo 0 and are rejected with
                                            // ERROR_042. That NewOrderException is not a
                                            // ParseException, so it passes through the catch
                                            // unchanged.
                                            if (formatter.parse(valueJson.getAsJsonObject().get("validityEndDate").getAsString()).compareTo(formatter.parse(valueJson.getAsJsonObject().get("validityStartDate").getAsString())) <= 0) {
                                                throw new NewOrderException(NewOrderException.ERROR_042);
                                            }
                                        } catch (ParseException e) {
                                            throw new NewOrderException(String.format(NewOrderException.ERROR_DATE_DATE_FORMAT, "validityStartDateorvalidityEndDate"));
                                        }

                                    }

                                    // priceWithoutTax is checked only for non-blank text; this
                                    // method does not test that it reads as a number. ERROR_043
                                    // carries no path.
                                    if (valueJson.getAsJsonObject().get("priceWithoutTax") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("priceWithoutTax").getAsString())) {
                                        throw new NewOrderException(NewOrderException.ERROR_043);
                                    }
                                    if (valueJson.getAsJsonObject().get("unite") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("unite").getAsString())) {
                                        // unite must match one of the two listed units character
                                        // for character, including the euro sign. A missing unit
                                        // gives ERROR_044, and an unlisted one gives ERROR_001.
                                        throw new NewOrderException(NewOrderException.ERROR_044);
                                    } else if (!List.of("€/mois", "€/MWh").contains(valueJson.getAsJsonObject().get("unite").getAsString())) {
                                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "values.unite"));
                                    }
                                });

                            }
                        });
                    }
                });
            }
        }

        // Gson maps the original params text, not the tree checked above, into the model.
        Gson gson = new GsonBuilder().create();
        NewOrderImplementationRequest newOrderImplementationRequest = gson.fromJson(params, NewOrderImplementationRequest.class);
        // Format checks run only after every presence check has passed. A request with both a
        // missing field and a bad format therefore reports the missing field.
        checkFormat(newOrderImplementationRequest);

        return newOrderImplementationRequest;
    }


    /**
     * Walks the mapped request depth-first: the customer first, then each customer account
     * followed by its billing accounts and each billing account's user accounts. getCustomer,
     * getCustomerAccount, getBillingAccount and getUserAccount are dereferenced without null
     * tests, so a request that did not pass checkRequiredField must have them set.
     */
    public static void checkFormat(NewOrderImplementationRequest newOrderImplementationRequest) {
        checkFormatCustomerData(newOrderImplementationRequest.getCustomer());
        newOrderImplementationRequest.getCustomerAccount().forEach(customerAccount -> {
            checkFormatDataCustomerAccount(customerAccount);
            customerAccount.getBillingAccount().forEach(billingAccount -> {
                checkFormatDataBillingAccount(billingAccount);
                billingAccount.getUserAccount().forEach(userAccount -> {
                    checkFormatDataUserAccount(userAccount);
                });
            });
        });
    }

    /**
     * Checks the user account's interlocutor and delivery-point formats, handing each rule to the
     * model's own check method. ObjectUtils.isEmpty treats null and empty strings, collections,
     * maps, arrays and Optionals as empty; for a plain model object it acts as a null test.
     */
    public static void checkFormatDataUserAccount(UserAccount userAccount) {

        if (!ObjectUtils.isEmpty(userAccount.getUserAccountParam())) {
            if (!ObjectUtils.isEmpty(userAccount.getUserAccountParam().getInterlocutor())) {
                // Each format check runs only when its value is non-blank. An absent optional
                // value therefore skips its format rule rather than failing it.
                if (StringUtils.isNotBlank(userAccount.getUserAccountParam().getInterlocutor().getPhone()) && !userAccount.getUserAccountParam().getInterlocutor().checkPhoneNumber()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "userAccount".concat(".").concat("phone")));
                }
                // The name rule runs only when both first and last names are present; a single
                // name on its own is not format-checked.
                if (StringUtils.isNotBlank(userAccount.getUserAccountParam().getInterlocutor().getLastName()) && StringUtils.isNotBlank(userAccount.getUserAccountParam().getInterlocutor().getFirstName()) && !userAccount.getUserAccountParam().getInterlocutor().checkFirstAndLastName()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "userAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                }
            }
            // The pod checks sit inside the userAccountParam test, so a user account with no
            // userAccountParam gets no pod, grid or elec check here.
            if (!ObjectUtils.isEmpty(userAccount.getPod())) {
                if (!ObjectUtils.isEmpty(userAccount.getPod().getPodParam())) {
                    if (StringUtils.isNotBlank(userAccount.getPod().getPodParam().getPodNumber()) && !userAccount.getPod().getPodParam().checkPodNumber()) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "userAccount".concat(".").concat("podNumber")));
                    }
                    if (StringUtils.isNotBlank(userAccount.getPod().getPodParam().getPodCodeInsee()) && !userAccount.getPod().getPodParam().checkPodCodeInsee()) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "userAccount".concat(".").concat("podCodeInsee")));
                    }
                    // grid must equal a constant name of PointOfDeliveryGridEnum exactly.
                    // EnumUtils.isValidEnum compares case-sensitively and returns false rather
                    // than throwing, so a lower-case form of a valid name fails with ERROR_001.
                    if (StringUtils.isNotBlank(userAccount.getPod().getPodParam().getGrid()) && !EnumUtils.isValidEnum(PointOfDeliveryGridEnum.class, userAccount.getPod().getPodParam().getGrid())) {
                        throw new NewOrderException(String.format(NewOrderException.ERROR_001, "pod.grid"));
                    }
                }
                // checkElecControls returns without checks when elec is null, so a pod without
                // elec passes.
                checkElecControls(userAccount.getPod().getElec());
            }
        }
    }

    /**
     * Applies the same company, interlocutor and address format rules as
     * checkFormatDataCustomerAccount, but to billingAccountParam, with error paths that start with
     * billingAccount. Nothing is checked when billingAccountParam is null.
     */
    public static void checkFormatDataBillingAccount(BillingAccount billingAccount) {

        if (billingAccount.getBillingAccountParam() != null) {
            if (!ObjectUtils.isEmpty(billingAccount.getBillingAccountParam().getCompany())) {
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getCompany().getCompanyName()) && !billingAccount.getBillingAccountParam().getCompany().checkCompanyNameFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("companyName")));
                }
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getCompany().getNafCode()) && !billingAccount.getBillingAccountParam().getCompany().checkNafCodeFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("nafCode")));
                }
            }
            if (!ObjectUtils.isEmpty(billingAccount.getBillingAccountParam().getInterlocutor())) {
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getInterlocutor().getPhone()) && !billingAccount.getBillingAccountParam().getInterlocutor().checkPhoneNumber()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("phone")));
                }
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getInterlocutor().getFirstName()) && StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getInterlocutor().getLastName()) && !billingAccount.getBillingAccountParam().getInterlocutor().checkFirstAndLastName()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                }
            }
            if (!ObjectUtils.isEmpty(billingAccount.getBillingAccountParam().getAddress())) {
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getAddress().getZipCode()) && !billingAccount.getBillingAccountParam().getAddress().checkZipCodeFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("zipCode")));
                }
                // Country and city are checked as a pair, only when both are non-blank, and the
                // message names both.
                if (StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getAddress().getCountry()) && StringUtils.isNotBlank(billingAccount.getBillingAccountParam().getAddress().getCity()) && !billingAccount.getBillingAccountParam().getAddress().checkCountryAndCityFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "billingAccount".concat(".").concat("country").concat(" or ").concat("city")));
                }
            }
        }
    }

    /**
     * Format rules for an alternative payer's data. The whole method is skipped when
     * customerAccountParam is null, so an account without that block passes.
     */
    public static void checkFormatDataCustomerAccount(CustomerAccount customerAccount) {
        if (!ObjectUtils.isEmpty(customerAccount.getCustomerAccountParam())) {
            if (!ObjectUtils.isEmpty(customerAccount.getCustomerAccountParam().getCompany())) {
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getCompany().getCompanyName()) && !customerAccount.getCustomerAccountParam().getCompany().checkCompanyNameFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("companyName")));
                }
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getCompany().getNafCode()) && !customerAccount.getCustomerAccountParam().getCompany().checkNafCodeFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("nafCode")));
                }
            }
            if (!ObjectUtils.isEmpty(customerAccount.getCustomerAccountParam().getInterlocutor())) {
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getInterlocutor().getPhone()) && !customerAccount.getCustomerAccountParam().getInterlocutor().checkPhoneNumber()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("phone")));
                }
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getInterlocutor().getLastName()) && StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getInterlocutor().getFirstName()) && !customerAccount.getCustomerAccountParam().getInterlocutor().checkFirstAndLastName()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                }
            }
            if (!ObjectUtils.isEmpty(customerAccount.getCustomerAccountParam().getAddress())) {
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getAddress().getZipCode()) && !customerAccount.getCustomerAccountParam().getAddress().checkZipCodeFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("zipCode")));
                }
                if (StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getAddress().getCountry()) && StringUtils.isNotBlank(customerAccount.getCustomerAccountParam().getAddress().getCity()) && !customerAccount.getCustomerAccountParam().getAddress().checkCountryAndCityFormat()) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customerAccount".concat(".").concat("country").concat(" or ").concat("city")));
                }
            }
        }
    }

    /**
     * Format rules for the customer's own company, interlocutor and address, with each block
     * skipped when it is null. customer itself is dereferenced, so it must be non-null.
     */
    public static void checkFormatCustomerData(Customer customer) {
        if (!ObjectUtils.isEmpty(customer.getCompany())) {
            if (StringUtils.isNotBlank(customer.getCompany().getCompanyName()) && !customer.getCompany().checkCompanyNameFormat()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("companyName")));
            }
            if (StringUtils.isNotBlank(customer.getCompany().getNafCode()) && !customer.getCompany().checkNafCodeFormat()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("nafCode")));
            }
        }
        if (!ObjectUtils.isEmpty(customer.getInterlocutor())) {
            if (StringUtils.isNotBlank(customer.getInterlocutor().getPhone()) && !customer.getInterlocutor().checkPhoneNumber()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("phone")));
            }
            if (StringUtils.isNotBlank(customer.getInterlocutor().getFirstName()) && StringUtils.isNotBlank(customer.getInterlocutor().getLastName()) && !customer.getInterlocutor().checkFirstAndLastName()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("firstName").concat(" or ").concat("lastName")));
            }
        }
        if (!ObjectUtils.isEmpty(customer.getAddress())) {
            if (StringUtils.isNotBlank(customer.getAddress().getZipCode()) && !customer.getAddress().checkZipCodeFormat()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("zipCode")));
            }
            // As at the account levels, city and country are handed to checkCountryAndCityFormat
            // together rather than checked one by one.
            if (StringUtils.isNotBlank(customer.getAddress().getCountry()) && StringUtils.isNotBlank(customer.getAddress().getCity()) && !customer.getAddress().checkCountryAndCityFormat()) {
                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "customer".concat(".").concat("country").concat(" or ").concat("city")));
            }
        }
    }

    /**
     * Requires the request to either name a contract by codeContract or carry a new contract, then
     * validates the new contract. checkRequiredField does not call this method, so it runs as a
     * separate step on the mapped request.
     */
    public static void checkContractOptionsAndPrices(NewOrderImplementationRequest newOrderImplementationRequest) {
        // ERROR_026 covers two cases: no codeContract and no contract, or a codeContract together
        // with a contract whose offerCode is set. A codeContract with a contract whose offerCode
        // is blank gets through and is validated below as a new contract.
        if ((StringUtils.isBlank(newOrderImplementationRequest.getCodeContract()) &&
                newOrderImplementationRequest.getContract() == null)
                || (!StringUtils.isBlank(newOrderImplementationRequest.getCodeContract()) &&
                newOrderImplementationRequest.getContract() != null && !StringUtils.isBlank(newOrderImplementationRequest.getContract().getOfferCode()))) {
            throw new NewOrderException(NewOrderException.ERROR_026);
        }

        // a contract given by its code alone: no new contract to check
        if (newOrderImplementationRequest.getContract() == null) {
            return;
        }

        // A new contract must carry signDate as a value. ERROR_045 carries no field path.
        if (newOrderImplementationRequest.getContract().getSignDate() == null) {
            throw new NewOrderException(NewOrderException.ERROR_045);
        }

        // checkContractRequest runs first, so duplicate or unknown option codes are reported
        // before any option that lacks a matching price.
        checkContractRequest(newOrderImplementationRequest.getContract());
        checkListOfOptionsWithPrices(newOrderImplementationRequest.getContract());
    }

    /**
     * Checks contract dates, each option and each price value against fixed lists. Options are
     * skipped when the list is null or empty, but price, lines and values are walked without null
     * tests.
     */
    public static void checkContractRequest(Contract contract) {
        // The end must be strictly after the start: equal dates give compareTo 0 and ERROR_031. A
        // null date on either side skips the rule.
        if (contract.getEndDate() != null && contract.getStartDate() != null && contract.getEndDate().compareTo(contract.getStartDate()) <= 0) {
            throw new NewOrderException(NewOrderException.ERROR_031);
        }

        // checkEmptyList is true for a null or empty options list, and in that case all option
        // checks are skipped.
        if (!checkEmptyList(contract.getOptions())) {
            // The same codes are collected twice, once as a Set and once as a List, so
            // checkOptionsType can detect duplicates by comparing sizes. It runs before the loop,
            // so its errors win over ERROR_032.
            checkOptionsType(contract.getOptions().stream().map(option -> option.getCodeOption()).collect(Collectors.toSet()), contract.getOptions().stream().map(option -> option.getCodeOption()).collect(Collectors.toList()));
            contract.getOptions().forEach(option -> {
                // These are the allowed values for both rectification modes. The list's toString,
                // [NOT_RECTIFIED, RECTIFIED], is appended to the messages below.
                List<String> rectifiedListValue = List.of("NOT_RECTIFIED", "RECTIFIED");
                // codeOption must be one of the listed codes. ERROR_032 is formatted with the
                // rejected code.
                if (!List.of("OPTION_ENERGY_SERVICE", "OPTION_SERVICE_CLIENT", "OPTION_ABO_FOUR", "OPTION_ARENH", "OPTION_CEE", "OPTION_GO", "OPTION_CAPACITE", "SERVICE_CLIENT", "SERVICE_ENERGIE", "ABO_FOUR", "OPTION_SOUTIRAGE_RTE", "CONSO_FOUR", "OPTION_CONSO_FOUR").contains(option.getCodeOption())) {
                    throw new NewOrderException(String.format(NewOrderException.ERROR_032, option.getCodeOption()));
                }
                // getParams() is dereferenced here, so every option needs params, and
                // params.option must be CONSO, VOLUME or PROFIL. The message is built inline
                // rather than taken from a NewOrderException constant.
                if (!List.of("CONSO", "VOLUME", "PROFIL").contains(option.getParams().getOption())) {
                    throw new NewOrderException(String.format("L'option %s transmis n'existe pas dans le système", option.getParams().getOption()));
                }
                // A rectification mode may be absent or blank; when it is set, it must be one of
                // the two listed values. The CEE mode below follows the same rule.
                if (StringUtils.isNotBlank((option.getParams().getCapacityRectificationMode())) && !rectifiedListValue.contains(option.getParams().getCapacityRectificationMode())) {
                    throw new NewOrderException(String.format("La capacity rectification mode %s transmis n'existe pas dans le système ,il faut que ce soit une de ces valeurs " + rectifiedListValue, option.getParams().getCapacityRectificationMode()));
                }
                if (StringUtils.isNotBlank((option.getParams().getCeeRectificationMode())) && !rectifiedListValue.contains(option.getParams().getCeeRectificationMode())) {
                    throw new NewOrderException(String.format("Cee rectification mode %s transmis n'existe pas dans le système ,il faut que ce soit une de ces valeurs " + rectifiedListValue, option.getParams().getCeeRectificationMode()));
                }
            });
        }

        // Each price value may give a timeOfUse, an FTA and an optionTarifaire. Each is optional,
        // and when set it must appear in its list. The FTA and optionTarifaire lists match the
        // ones applied to elec in checkRequiredField.
        contract.getPrice().forEach(price ->
                price.getLines().forEach(line ->
                        line.getValues().forEach(value -> {
                            if (value.getTimeOfUse() != null && !List.of("HPH", "HCH", "HPE", "HCE", "PTE", "BASE", "HC", "HP", "HPB", "HCB").contains(value.getTimeOfUse())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "price".concat(".").concat("timeOfUse")));
                            }
                            if (value.getFta() != null && !List.of("BTINFCU4", "BTINFCU", "BTINFMU4", "BTINFMUDT", "BTINFLU", "BTINFCU4", "BTINFLU4", "HTACU5", "HTALU5", "BTINFCUST", "BTSUPLU", "BTSUPMU", "BTSUPCU4", "BTSUPLU4").contains(value.getFta())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "price".concat(".").concat("fta")));
                            }
                            if (value.getOptionTarifaire() != null && !List.of("F_BASE", "F_BASE_LU", "F_HPHC", "F_4T", "F_5T").contains(value.getOptionTarifaire())) {
                                throw new NewOrderException(String.format(NewOrderException.ERROR_001, "price".concat(".").concat("optionTarifaire")));
                            }
                        })
                )
        );
    }

    /**
     * The size comparison finds duplicates. For codes [OPTION_GO, OPTION_CEE, OPTION_GO], the list
     * has 3 entries and the set 2, so ERROR_030 is thrown.
     */
    public static void checkOptionsType(Set<String> codeOptionSet, List<String> codeOptionList) {
        if (codeOptionList.size() > codeOptionSet.size()) {
            throw new NewOrderException(NewOrderException.ERROR_030);
        }

        // A request carrying both OPTION_CEE and OPTION_VOLUME is rejected with ERROR_028,
        // whatever order they come in.
        if (codeOptionList.contains("OPTION_CEE")) {
            if (codeOptionSet.contains("OPTION_VOLUME")) {
                throw new NewOrderException(NewOrderException.ERROR_028);
            }
        }
    }

    /**
     * Gathers option codes and price element types for verifyOptionPrices. Both options and price
     * are streamed directly, so neither may be null here.
     */
    private static void checkListOfOptionsWithPrices(Contract contract) {
        List<String> codeOptions = contract.getOptions().stream()
                .map(Option::getCodeOption)
                .collect(Collectors.toList());
        List<String> priceTypes = contract.getPrice().stream()
                .map(Price::getPriceElementType)
                .collect(Collectors.toList());

        verifyOptionPrices(codeOptions, priceTypes);
    }

    /**
     * Each rule pairs a text fragment: if any option code contains it, some price element type
     * must also contain it, or ERROR_034 names the fragment. Matching is by substring, so
     * OPTION_CEE is covered by a CONSO_CEE price, OPTION_ABO_FOUR by ABO_FOUR, and OPTION_CAPACITE
     * by either CAPA or CAPACITE.
     */
    private static void verifyOptionPrices(List<String> codeOptions, List<String> priceTypes) {
        // filter followed by findFirst().isPresent() is an any-match test. The rules are
        // independent and checked in order GO, CEE, CAPA, ABO, SERVICE_ENERGIE, SERVICE_CLIENT, so
        // the first uncovered fragment is the one reported.
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("GO")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("GO")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "GO"));
        }
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("CEE")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("CEE")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "CEE"));
        }
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("CAPA")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("CAPA")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "CAPA"));
        }
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("ABO")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("ABO")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "ABO"));
        }
        // OPTION_ENERGY_SERVICE does not contain the text SERVICE_ENERGIE, so only the
        // SERVICE_ENERGIE code triggers this rule. The SERVICE_CLIENT rule, by contrast, matches
        // both SERVICE_CLIENT and OPTION_SERVICE_CLIENT.
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("SERVICE_ENERGIE")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("SERVICE_ENERGIE")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "SERVICE_ENERGIE"));
        }
        if (codeOptions.stream().filter(codeOption -> codeOption.contains("SERVICE_CLIENT")).findFirst().isPresent() &&
                !priceTypes.stream().filter(priceType -> priceType.contains("SERVICE_CLIENT")).findFirst().isPresent()) {
            throw new NewOrderException(String.format(NewOrderException.ERROR_034, "SERVICE_CLIENT"));
        }
    }

    /**
     * Value rules on a mapped elec block: a future activation date, a GO percentage from 0 to 1,
     * the subscribed powers required by the FTA family, and two pairs of fields that exclude each
     * other. A null elec passes unchecked.
     */
    public static void checkElecControls(Elec elecParamReq) {
        if (elecParamReq != null) {
            // The date is compared with the current time at the moment of the call. A date that
            // parses to a moment at or before now fails with ERROR_019, so only a date strictly in
            // the future passes.
            if (elecParamReq.getActivationRequestDate() != null && elecParamReq.getActivationRequestDate().compareTo(new Date()) <= 0) {
                throw new NewOrderException(NewOrderException.ERROR_019);
            }

            // BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores scale. So 0, 0.5, 1 and
            // 1.00 pass, while 1.5 or -0.1 give ERROR_022.
            if (elecParamReq.getPercentageGo() != null && ((elecParamReq.getPercentageGo().compareTo(BigDecimal.ONE) == 1) || elecParamReq.getPercentageGo().compareTo(BigDecimal.ZERO) == -1)) {
                throw new NewOrderException(NewOrderException.ERROR_022);
            }

            // String.valueOf turns a null FTA into the text null, which matches no prefix, so no
            // power is required then. BTINF needs the single subscribed power; BTSUP needs the
            // HPH, HCH, HPE and HCE powers; HTA needs those four plus PTE. For example, HTACU5
            // with PTE missing gives ERROR_023.
            if ((String.valueOf(elecParamReq.getRequestedFta()).startsWith("BTINF") && elecParamReq.getRequestedPuissanceSouscrite() == null)
                    || (String.valueOf(elecParamReq.getRequestedFta()).startsWith("BTSUP") && (elecParamReq.getRequestedPuissanceSouscriteHph() == null || elecParamReq.getRequestedPuissanceSouscriteHch() == null || elecParamReq.getRequestedPuissanceSouscriteHpe() == null || elecParamReq.getRequestedPuissanceSouscriteHce() == null))
                    || (String.valueOf(elecParamReq.getRequestedFta()).startsWith("HTA") && (elecParamReq.getRequestedPuissanceSouscriteHph() == null || elecParamReq.getRequestedPuissanceSouscriteHch() == null || elecParamReq.getRequestedPuissanceSouscriteHpe() == null || elecParamReq.getRequestedPuissanceSouscriteHce() == null || elecParamReq.getRequestedPuissanceSouscritePte() == null))) {
                throw new NewOrderException(NewOrderException.ERROR_023);
            }

            // percentageGo and annualGoQuantity exclude each other: both set gives ERROR_024, and
            // neither set passes.
            if (elecParamReq.getPercentageGo() != null && elecParamReq.getAnnualGoQuantity() != null) {
                throw new NewOrderException(NewOrderException.ERROR_024);
            }

            // Likewise, capacityCoefficients and annualCapacityQuantity cannot both be set; that
            // gives ERROR_025.
            if (elecParamReq.getCapacityCoefficients() != null && elecParamReq.getAnnualCapacityQuantity() != null) {
                throw new NewOrderException(NewOrderException.ERROR_025);
            }
        }
    }

    /**
     * CollectionUtils.isEmpty is true for null as well as for an empty collection, so callers get
     * one test for both. The raw Collection type accepts lists of any element type.
     */
    public static Boolean checkEmptyList(Collection collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
