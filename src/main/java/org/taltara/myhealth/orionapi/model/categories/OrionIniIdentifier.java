/*
 * Fixed pairs of an ini code and an item code, both kept as strings; each constant's pair is set
 * once in the constructor and exposed read-only through getIni and getItem.
 */
package org.taltara.myhealth.orionapi.model.categories;

public enum OrionIniIdentifier {
    ETHNICITY("EPT", "135"),
    RACE("EPT", "145"),
    LANGUAGE("EPT", "155"),
    ALLERGY_REACTIONS("LPL", "3008");

    private final String ini;
    private final String item;

    OrionIniIdentifier(String ini, String item) {
        this.ini = ini;
        this.item = item;
    }

    public String getIni() {
        return ini;
    }

    public String getItem() {
        return item;
    }
}
