/*
 * Models one data field of an e-signature document: its name, form id, type code, list behavior
 * and the value slots for checkbox, single select, multi select and free text, plus default,
 * required and modified flags kept as strings. update copies a user's answer from another field
 * object into the slot chosen by the type and marks the field modified; reset clears that slot and
 * unmarks it. DataType turns the stored type code into an enum that both of them switch on.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionESigDocumentDataField extends OrionModelExtended {

    private String checkboxValue;
    private String defaultValue;
    private String formId;
    private String freeTextValue;
    private String listBehavior;
    private String modified;
    private String[] multiSelectValues;
    private String name;
    private String required;
    private String singleSelectValue;
    private String smartDataElement;
    private String type;

    @Override
    protected void init() {
        name = getValue("name", String.class);
        formId = getValue("formId", String.class);
        type = getValue("type", String.class);
        // Unlike its neighbours, smartDataElement is read with the one-argument getValue, without
        // String.class.
        smartDataElement = getValue("smartDataElement");
        listBehavior = getValue("listBehavior", String.class);
        checkboxValue = getValue("checkboxValue", String.class);
        singleSelectValue = getValue("singleSelectValue", String.class);
        multiSelectValues = getArray(String.class, "multiSelectValues");
        freeTextValue = getValue("freeTextValue", String.class);
        // The key is "default", a reserved word in Java, so it is stored under the name
        // defaultValue.
        defaultValue = getValue("default", String.class);
        required = getValue("required", String.class);
        modified = getValue("modified", String.class);
    }

    public boolean isRequired() {
        // Only the exact string "1" counts as true; null, "0" or any other value gives false, and
        // isModified follows the same rule.
        return "1".equals(required);
    }

    public boolean isModified() {
        return "1".equals(modified);
    }

    public void update(OrionESigDocumentDataField update) {

        // listBehavior is taken from the incoming field before the switch, so the SELECT branch
        // decides between single and multi select by the update's behavior, not this field's old
        // one.
        listBehavior = update.listBehavior;
        modified = "1";

        // The branch follows the update's type, not this field's own. UNKNOWN has no case, so for
        // it only listBehavior and modified change. getDataTypeFromValue never returns null, so
        // the switch cannot fail on a null enum.
        switch (update.getDataType()) {
            case CHECKBOX:
                checkboxValue = update.getCheckboxValue();
                singleSelectValue = null;
                multiSelectValues = null;
                freeTextValue = null;
                break;

            case FREE_TEXT:
                freeTextValue = update.getFreeTextValue();
                checkboxValue = null;
                singleSelectValue = null;
                multiSelectValues = null;
                break;

            case SELECT:
                // Any listBehavior other than "0" or "1" falls through both branches and leaves
                // every value slot untouched, though the field is still marked modified.
                if ("0".equals(listBehavior)) {
                    singleSelectValue = update.getSingleSelectValue();
                    checkboxValue = null;
                    multiSelectValues = null;
                    freeTextValue = null;
                } else if ("1".equals(listBehavior)) {
                    // Update values
                    if (multiSelectValues == null) {
                        // With no earlier selections, the update's array is taken as is: the same
                        // array object, not a copy, and it may be null.
                        multiSelectValues = update.getMultiSelectValues();
                    } else if (update.getMultiSelectValues() != null && update.getMultiSelectValues().length > 0) {
                        // Update values from original
                        String[] newValues = new String[multiSelectValues.length + update.getMultiSelectValues().length];
                        System.arraycopy(multiSelectValues, 0, newValues, 0, multiSelectValues.length);
                        System.arraycopy(update.getMultiSelectValues(), 0, newValues, multiSelectValues.length, update.getMultiSelectValues().length);
                        multiSelectValues = newValues;
                    }
                    checkboxValue = null;
                    singleSelectValue = null;
                    freeTextValue = null;
                }
                break;
        }
    }

    public void reset() {
        modified = "0";

        // Unlike update, reset switches on this field's own type and clears only the one matching
        // slot; the other slots and defaultValue are left as they are.
        switch (getDataType()) {
            case CHECKBOX:
                checkboxValue = null;
                break;

            case FREE_TEXT:
                freeTextValue = null;
                break;

            // The last case needs no break. For a listBehavior other than "0" or "1", nothing is
            // cleared.
            case SELECT:
                if ("0".equals(listBehavior)) {
                    singleSelectValue = null;
                } else if ("1".equals(listBehavior)) {
                    multiSelectValues = null;
                }
        }
    }

    public DataType getDataType() {
        return DataType.getDataTypeFromValue(type);
    }

    public String getCheckboxValue() {
        return checkboxValue;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getFreeTextValue() {
        return freeTextValue;
    }

    public String getListBehavior() {
        return listBehavior;
    }

    public String getModified() {
        return modified;
    }

    public String[] getMultiSelectValues() {
        return multiSelectValues;
    }

    public String getName() {
        return name;
    }

    public String getRequired() {
        return required;
    }

    public String getSingleSelectValue() {
        return singleSelectValue;
    }

    public String getSmartDataElement() {
        return smartDataElement;
    }

    public String getType() {
        return type;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public enum DataType {
        CHECKBOX("1"),
        SELECT("2"),
        FREE_TEXT("3"),
        UNKNOWN("-1");

        private final String value;

        DataType(String value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants: a null or unmatched code, and also "-1", all end as
         * UNKNOWN, because type.value.equals(null) is false.
         */
        public static DataType getDataTypeFromValue(String value) {
            for (DataType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
