package org.taltara.myhealth.orionapi.model;

import java.util.Arrays;

/**
 * Sorting options for inpatient lists.
 */
public class InpatientSortOptions {

    /**
     * Enum to define different sorting Options.
     */
    public enum SortingOption {

        /**
         * Time answers to either of its two titles; lookup matches any entry in the list.
         */
        Time("Most recent", "Last taken"),
        Name("Name"),
        Role("Role");

        private final String[] titles;

        SortingOption(String... titles) {
            this.titles = titles;
        }

        public String[] titles() {
            return titles;
        }

    }

    /**
     * Returns SortingOption based on title.
     * @param title Title of sorting option
     * @return SortingOption
     */
    public static SortingOption getSortingOptionByTitle(String title) {
        // Options are checked in declaration order, case-insensitively; an unknown or null title
        // yields null.
        for (SortingOption sortingOption : SortingOption.values()) {
            if (Arrays.stream(sortingOption.titles()).anyMatch(t -> t.equalsIgnoreCase(title))) {
                return sortingOption;
            }
        }
        return null;
    }
}
