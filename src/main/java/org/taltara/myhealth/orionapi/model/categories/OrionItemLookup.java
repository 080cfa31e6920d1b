/*
 * Wraps a lookup reply whose "iniResponse" key holds an OrionIni, which in turn holds an OrionItem
 * and its categories. sortedValues walks response, then item details, then category list, and
 * sorts that list with CategoryComparatorByName. The comparator orders categories by name but
 * pushes those that match a caller-given list to the end, in that list's order.
 */
package org.taltara.myhealth.orionapi.model.categories;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionItemLookup extends OrionModelExtended {

    private OrionIni response;

    protected void init() {
        response = getOrionModel(OrionIni.class, "iniResponse", null);
    }

    public OrionIni getResponse() {
        return response;
    }

    // placeAtEnd = names sorted after all others, in list order
    // Exact = list match has to be exact or considered as start match
    public List<OrionCategory> sortedValues(List<String> placeAtEnd, boolean exact) {
        // Null rather than an empty list signals that the response or its item details were
        // absent, so callers must tell "no data" apart from "no categories".
        if (response == null || response.getItemDetails() == null) {
            return null;
        }
        List<OrionCategory> categoryList = response.getItemDetails().getCategoryList();
        // Sorting goes through the list view, so the OrionItem's stored array stays in this order
        // after the call. Example with placeAtEnd ["Other", "Unknown"], exact false, names Asian,
        // Unknown, White, Other race: "other race" starts with "other" (index 0) and "unknown"
        // matches index 1, giving Asian, White, Other race, Unknown. With exact true, "Other race"
        // no longer matches and sorts by name among the rest: Asian, Other race, White, Unknown.
        Collections.sort(categoryList, new CategoryComparatorByName(placeAtEnd, exact));
        return categoryList;
    }

    private static class CategoryComparatorByName implements Comparator<OrionCategory> {

        private List<String> placeAtEnd;
        private boolean exactMatch;

        CategoryComparatorByName(List<String> placeAtEnd, boolean exactMatch) {
            // Entries are lowercased once here so getIndex can compare against lowercased names;
            // with a null list, exactMatch stays false and every getIndex call is empty, which
            // leaves a plain name sort.
            if (placeAtEnd != null) {
                this.placeAtEnd = placeAtEnd.stream().map(String::toLowerCase).collect(Collectors.toList());
                this.exactMatch = exactMatch;
            }
        }

        @Override
        public int compare(OrionCategory o1, OrionCategory o2) {
            OptionalInt index1 = getIndex(o1);
            OptionalInt index2 = getIndex(o2);

            // Both matched: order follows position in placeAtEnd. The indices are small list
            // positions, so the subtraction cannot overflow.
            if (index1.isPresent() && index2.isPresent()) {
                return index1.getAsInt() - index2.getAsInt(); // return negative if o1 first
            }

            if (index1.isPresent()) {
                return 1; // put o1 at last
            } else if (index2.isPresent()) {
                return -1; // put o2 at last
            } else {
                // Neither matched: String.compareTo is case-sensitive, so every upper-case initial
                // sorts before any lower-case one, e.g. "Zinc" before "apple".
                return o1.getName().compareTo(o2.getName());
            }
        }

        /**
         * Get matching position in placeAtEnd list
         *
         * @return empty if there is no match or no placeAtEnd list
         */
        private OptionalInt getIndex(OrionCategory item) {
            if (placeAtEnd != null) {
                // findFirst returns the earliest matching entry, so with prefixes ["o", "other"] a
                // name "Other race" gets index 0. Exact mode uses equalsIgnoreCase; prefix mode
                // lowercases the name and tests startsWith against the already lowercased entry.
                return exactMatch
                        ? IntStream.range(0, placeAtEnd.size())
                        .filter(i -> item.getName().equalsIgnoreCase(placeAtEnd.get(i)))
                        .findFirst()
                        : IntStream.range(0, placeAtEnd.size())
                        .filter(i -> item.getName().toLowerCase().startsWith(placeAtEnd.get(i)))
                        .findFirst();
            } else {
                return OptionalInt.empty();
            }
        }
    }
}
