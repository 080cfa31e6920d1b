/*
 * Splits a care team into important providers and other providers, both parsed in init, and builds
 * the list a screen shows. getProvidersToDisplay can filter both groups through getTodayProviders,
 * sorts only the other group by name or role, and appends it after the important group, which
 * keeps its received order. getImportantProvidersCount applies the same filter, so its count
 * matches the leading part of the displayed list. Every call copies the arrays into fresh lists,
 * so sorting never reorders the stored arrays.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.taltara.myhealth.orionapi.model.InpatientSortOptions;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientCareTeam extends OrionModelExtended {

    OrionInpatientProvider[] importantProviders;
    OrionInpatientProvider[] otherProviders;

    @Override
    protected void init() {
        importantProviders = getOrionModelArray(OrionInpatientProvider.class, "importantProviders");
        otherProviders = getOrionModelArray(OrionInpatientProvider.class, "providers");
    }

    /**
     * When todayOnly is false, this is simply the length of importantProviders.
     */
    public int getImportantProvidersCount(boolean todayOnly) {
        ArrayList<OrionInpatientProvider> important = todayOnly ? getTodayProviders(true) :
                new ArrayList<>(Arrays.asList(importantProviders));

        return important.size();
    }

    public ArrayList<OrionInpatientProvider> getProvidersToDisplay(boolean todayOnly, InpatientSortOptions.SortingOption sortingOption) {
        ArrayList<OrionInpatientProvider> important = todayOnly ? getTodayProviders(true) :
                new ArrayList<>(Arrays.asList(importantProviders));
        ArrayList<OrionInpatientProvider> other = todayOnly ? getTodayProviders(false) :
                new ArrayList<>(Arrays.asList(otherProviders));

        // Any sorting option other than Name or Role leaves the other group in received order.
        switch (sortingOption) {
            case Name:
                sortProvidersByName(other);
                break;
            case Role:
                sortProvidersByRole(other);
                break;
        }
        // Important providers come first. For example, two important and three other providers
        // give a five-entry list whose first two entries are the important ones.
        important.addAll(other );

        return important;
    }

    /**
     * Keeps the providers whose getTimeFrame() returns exactly 1, in their original order. An
     * empty source gives an empty list.
     */
    private ArrayList<OrionInpatientProvider> getTodayProviders(boolean importantListOnly) {
        ArrayList<OrionInpatientProvider> result = new ArrayList<>();
        ArrayList<OrionInpatientProvider> arrayList = importantListOnly ? new ArrayList<>(Arrays.asList(importantProviders)) :
                new ArrayList<>(Arrays.asList(otherProviders));

        for (OrionInpatientProvider ip : arrayList) {
            if (ip.getTimeFrame() == 1) {
                result.add(ip);
            }
        }

        return result;
    }

    private void sortProvidersByName(ArrayList<OrionInpatientProvider> arrayList) {
        Collections.sort(arrayList, new Comparator<OrionInpatientProvider>() {
            @Override
            public int compare(org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider lhs, org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider rhs) {
                // Compares names with String.compareTo, which orders by character code, so the
                // order is case-sensitive and uppercase names sort before lowercase ones.
                return lhs.getProfile().getName().compareTo(rhs.getProfile().getName());
            }
        });
    }

    private void sortProvidersByRole(ArrayList<OrionInpatientProvider> arrayList) {

        Collections.sort(arrayList, new Comparator<OrionInpatientProvider>() {
            @Override
            public int compare(org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider lhs,
                               org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider rhs) {
                // Each provider's roles are flattened to one string by rolesToString and compared
                // lexicographically, so providers sort by the text of their role list.
                String rolesLhs = lhs.rolesToString();
                String rolesRhs = rhs.rolesToString();
                return rolesLhs.compareTo(rolesRhs);
            }
        });
    }

    public OrionInpatientProvider[] getImportantProviders() {
        return importantProviders;
    }

    public OrionInpatientProvider[] getOtherProviders() {
        return otherProviders;
    }
}
