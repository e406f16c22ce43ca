// Stand-in of the Cyberix platform: the custom field values of an entity, kept as JSON: {"cf_code":[{"string":"x"}]}, value keys string, date, boolean, double, long, entity; a versioned value adds from/to.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.AttributeConverter;

import org.cyberix.model.DatePeriod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Map<String, List<CustomFieldValue>> valuesByCode;

    public CustomFieldValues() {
        this(new HashMap<>());
    }

    public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
        this.valuesByCode = new HashMap<>(valuesByCode);
    }

    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        valuesByCode.forEach((code, values) -> {
            com.google.gson.JsonArray array = new com.google.gson.JsonArray();
            for (CustomFieldValue value : values) {
                JsonObject item = new JsonObject();
                Object v = value.getValue();
                if (v instanceof Date) {
                    item.addProperty("date", new SimpleDateFormat(DATE_FORMAT).format((Date) v));
                } else if (v instanceof Boolean) {
                    item.addProperty("boolean", (Boolean) v);
                } else if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
                    item.addProperty("double", ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    item.addProperty("long", ((Number) v).longValue());
                } else if (v instanceof Map) {
                    item.add("entity", new Gson().toJsonTree(v));
                } else if (v != null) {
                    item.addProperty("string", v.toString());
                }
                if (value.getPeriod() != null) {
                    addDate(item, "from", value.getPeriod().getFrom());
                    addDate(item, "to", value.getPeriod().getTo());
                }
                array.add(item);
            }
            json.add(code, array);
        });
        return json.toString();
    }

    public static CustomFieldValues fromJson(String text) {
        CustomFieldValues result = new CustomFieldValues();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            List<CustomFieldValue> values = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Object value = null;
                if (item.has("string")) {
                    value = item.get("string").getAsString();
                } else if (item.has("date")) {
                    value = parseDate(item.get("date"));
                } else if (item.has("boolean")) {
                    value = item.get("boolean").getAsBoolean();
                } else if (item.has("double")) {
                    value = item.get("double").getAsDouble();
                } else if (item.has("long")) {
                    value = item.get("long").getAsLong();
                } else if (item.has("entity")) {
                    value = new Gson().fromJson(item.get("entity"), Map.class);
                }
                DatePeriod period = item.has("from") || item.has("to") ? new DatePeriod(parseDate(item.get("from")), parseDate(item.get("to"))) : null;
                values.add(new CustomFieldValue(value, period));
            }
            result.valuesByCode.put(entry.getKey(), values);
        }
        return result;
    }

    private static void addDate(JsonObject item, String key, Date date) {
        if (date != null) {
            item.addProperty(key, new SimpleDateFormat(DATE_FORMAT).format(date));
        }
    }

    private static Date parseDate(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(element.getAsString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomFieldValues
                && JsonParser.parseString(toJson()).equals(JsonParser.parseString(((CustomFieldValues) other).toJson()));
    }

    @Override
    public int hashCode() {
        return JsonParser.parseString(toJson()).hashCode();
    }

    /** Maps the values on the cf_values column. */
    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<CustomFieldValues, String> {

        @Override
        public String convertToDatabaseColumn(CustomFieldValues values) {
            return values == null ? null : values.toJson();
        }

        @Override
        public CustomFieldValues convertToEntityAttribute(String json) {
            return json == null || json.isBlank() ? null : fromJson(json);
        }
    }
}
