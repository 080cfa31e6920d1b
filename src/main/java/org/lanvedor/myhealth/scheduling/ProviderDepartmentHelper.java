package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 * This class will contain methods to aid extracting or deriving relevant data points from provider
 * department mappings.
 */

public class ProviderDepartmentHelper {

    /***************************************************************************************************
     *                                        Constants
     ***************************************************************************************************/

    private static final Map<String,ArrayList<String>> regionData = Collections.unmodifiableMap(new HashMap<String, ArrayList<String>>() {{
        // Keys are the region names that getRegionFromCity returns. Cities are lowercase because
        // lookup lowercases its input. "Outside Bay Area" lists no cities, so it is only reached
        // as the fallback.
        put("South Bay Area", new ArrayList<String>(Arrays.asList("campbell", "cupertino", "gilroy", "los altos", "los altos hills", "los gatos", "milpitas", "morgan hill", "mountain view", "palo alto", "san jose", "santa clara", "saratoga", "sunnyvale")));
        put("Peninsula", new ArrayList<String>(Arrays.asList("belmont", "brisbane", "burlingame", "daly city", "foster city", "half moon bay", "menlo park", "millbrae", "pacifica", "portola valley", "redwood city", "san bruno", "san carlos", "san mateo", "south san francisco")));
        put("San Francisco", new ArrayList<String>(Arrays.asList("san francisco")));
        put("East Bay Area", new ArrayList<String>(Arrays.asList("acalanes ridge", "alameda", "alamo", "albany", "alhambra valley", "antioch", "ashland", "bay point", "bayview", "bethel island", "blackhawk", "brentwood", "byron", "camion tassajara", "canyon", "castle hill", "castro valley", "cherryland", "clayton", "clyde", "concord", "contra costa", "centre", "crockett", "danville", "diablo", "discovery bay", "dublin", "east richmond", "heights", "el cerrito", "el sobrante", "emeryville", "fairview", "fremont", "hayward", "hercules", "kensington", "livermore", "newark", "norris canyon", "north gate", "north richmond", "oakland", "oakley", "orinda", "pacheco", "piedmont", "pittsburg", "pinole", "pleasant hill", "pleasanton", "port costa", "reliez valley", "richmond", "rodeo", "rollingwood", "san leandro", "san lorenzo", "san miguel", "san pablo", "san ramon", "saranap", "shell ridge", "sunol", "tara hills", "union city", "vine hill", "walnut creek")));
        put("North Bay Area", new ArrayList<String>(Arrays.asList("belvedere", "benicia", "bolinas", "corte madera", "fairfax", "forestville", "guerneville", "graton", "healdsburg", "larkspur", "mill valley", "novato", "petaluma", "ross", "san anselmo", "san rafael", "santa rosa", "sausalito", "sebastopol", "stinson beach", "tiburon", "vallejo", "windsor")));
        put("Outside Bay Area", new ArrayList<String>());
    }});

    /***************************************************************************************************
     *                                        Methods
     ***************************************************************************************************/

    /**
     * This method accepts a list of provider department mappings and groups their departments by region.
     * Unless {@code skipSorting} is true, the regions are ordered by name and the departments in each
     * region are sorted by their names.
     * @param providerDepartments : this is a list of provider department mappings.
     * @param skipSorting - if true, the grouped departments are returned without any sorting.
     * @return HashMap : A map of list of departments grouped by their region.
     */
    public static HashMap<String, ArrayList<OrionAppointmentDepartment>> groupAndSortDepartments
    (ArrayList<OrionProviderDepartment> providerDepartments, boolean skipSorting){
        // Departments are deduplicated by their first id, so a department shared by several
        // providers is grouped only once.
        ArrayList<OrionAppointmentDepartment> departments = getAllDepartments(providerDepartments);

        // will hold all departments grouped by region
        HashMap<String, ArrayList<OrionAppointmentDepartment>> departmentsByRegion = new HashMap<String, ArrayList<OrionAppointmentDepartment>>();

        // will hold all departments of each region sorted by name. Also, regions are
        // in ascending order
        HashMap<String, ArrayList<OrionAppointmentDepartment>> sortedDepartmentsByRegion = new LinkedHashMap<>();

        // group departments that have a city by region
        for(OrionAppointmentDepartment department : departments){
            // Departments with no address, a null city or an empty city are left out of every
            // region.
            if(department.getOrionAddress() != null && department.getOrionAddress().getCity() != null
            && !department.getOrionAddress().getCity().equals("")){
                // Matching is case-insensitive but exact. Any city not listed lands in "Outside
                // Bay Area".
                String region = getRegionFromCity(department.getOrionAddress().getCity());
                if(!region.equals("")) {
                    if(!departmentsByRegion.containsKey(region)) {
                        ArrayList<OrionAppointmentDepartment> list = new ArrayList<>();
                        list.add(department);
                        departmentsByRegion.put(region, list);
                    }
                    else {
                        //value is a List
                        List<OrionAppointmentDepartment> depList = departmentsByRegion.get(region);
                        depList.add(department);
                    }
                }
            }
        }

        // The unsorted result is a plain HashMap, so region order is unspecified.
        if(skipSorting){
         return departmentsByRegion;
        }

        // TreeMap orders region names by String natural order, e.g. "East Bay Area" before "North
        // Bay Area". The LinkedHashMap then keeps that order.
        TreeMap<String, ArrayList<OrionAppointmentDepartment>> tm = new TreeMap<>(departmentsByRegion);

        for(Map.Entry<String, ArrayList<OrionAppointmentDepartment>> e : tm.entrySet()){
            ArrayList<OrionAppointmentDepartment> departmentList = e.getValue();
            // Sorting happens in place, so the lists in the returned map are the same objects
            // built above.
            sortByName(departmentList);
            sortedDepartmentsByRegion.put(e.getKey(), departmentList);
        }

        return sortedDepartmentsByRegion;
    }

    /**
     * Gets the list of distinct providers from list of provider department mappings.
     * @return ArrayList: Returns a list of providers without duplicates
     */
    public static ArrayList<OrionAppointmentProvider> getAllProviders(
        ArrayList<OrionProviderDepartment> providerDepartments){

        ArrayList<OrionAppointmentProvider> allProviders = new ArrayList<>();
        for(OrionProviderDepartment pdMapping : providerDepartments){
            // Duplicates are judged by OrionAppointmentProvider.equals. The first occurrence keeps
            // its position.
            if(!allProviders.contains(pdMapping.getOrionAppointmentProvider())) {
                allProviders.add(pdMapping.getOrionAppointmentProvider());
            }
        }
        return allProviders;
    }

    /**
     * Gets the providers for a given department
     * @param department - Department
     * @return List of providers for the specified department
     */
    public static ArrayList<OrionAppointmentProvider> getProvidersForDepartment(
    ArrayList<OrionProviderDepartment> providerDepartments, OrionAppointmentDepartment department){

        ArrayList<OrionAppointmentProvider> allProvidersForDepartment = new ArrayList<>();

        for(OrionProviderDepartment providerDepartments_: providerDepartments){
            // Departments match on the first id of each rather than on object equality. Both
            // getOrionIds() arrays must be non-empty.
            if(providerDepartments_.getOrionAppointmentDepartment().getOrionIds()[0].getId().
            equals(department.getOrionIds()[0].getId())){
                if(!allProvidersForDepartment.contains(providerDepartments_.getOrionAppointmentProvider())) {
                    allProvidersForDepartment.add(providerDepartments_.getOrionAppointmentProvider());
                }
            }
        }
        return allProvidersForDepartment;
    }

    /**
     * Gets the list of Providers for the selected list of Departments
     * @param pdMappingList List of Provider Department Mapping objects
     * @param selectedDepartments List of Departments selected by the user
     * @return List of Providers for the selected Departments
     */
    public static ArrayList<OrionAppointmentProvider> getProvidersForSelectedDepartments
    (ArrayList<OrionProviderDepartment> pdMappingList, ArrayList<OrionAppointmentDepartment> selectedDepartments){
        ArrayList<OrionAppointmentProvider> allProviders = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if(pdMappingList != null && !pdMappingList.isEmpty() && selectedDepartments != null && !selectedDepartments.isEmpty()){
            // Providers keep the order in which they first appear across the selected departments.
            for(OrionAppointmentDepartment department : selectedDepartments){
                ArrayList<OrionAppointmentProvider> providersForDepartment = getProvidersForDepartment(pdMappingList,department);
                for(OrionAppointmentProvider provider : providersForDepartment){
                    if(allProviders.isEmpty()){
                        allProviders.add(provider);
                    }
                    else {
                        if(!allProviders.contains(provider)){
                            allProviders.add(provider);
                        }
                    }
                }
            }
        }

        return allProviders;
    }

    /**
     * Gets the list of Providers for the selected Ticket
     * @param selectedTicket Ticket selection
     * @return List of unique Providers for the selected ticket
     */
    public static ArrayList<OrionAppointmentProvider> getProvidersForSelectedTicket(OrionAppointmentSchedulingTicket selectedTicket){
        ArrayList<OrionAppointmentProvider> allProviders = new ArrayList<>();
        // selectedTicket and its provider-department array must be non-null. The same equals-based
        // deduplication applies.
        OrionProviderDepartment[] pdMappings = selectedTicket.getProviderDepartments();

        for(int i=0;i<pdMappings.length;i++){
            OrionAppointmentProvider provider = pdMappings[i].getOrionAppointmentProvider();
            if(allProviders.isEmpty()){
                allProviders.add(provider);
            }
            else {
                if(!allProviders.contains(provider)){
                    allProviders.add(provider);
                }
            }
        }

        return allProviders;
    }

    /**
     * Gets the sorted list of distinct provider names
     * @param providers List of providers
     * @return List of provider names
     */
    public static ArrayList<String> getProviderNames
    (ArrayList<OrionAppointmentProvider> providers){
        ArrayList<String> providerNames = new ArrayList<>();

        for(OrionAppointmentProvider provider : providers){
            if(!providerNames.contains(provider.getName())){
                providerNames.add(provider.getName());
            }
        }
        // Natural String order is case-sensitive, so uppercase initials sort before lowercase
        // ones.
        Collections.sort(providerNames);
        return providerNames;
    }

    /**
     * Gets the sorted list of provider names from provider department mappings
     * @param pdMappingList List of Provider Department Mapping objects
     * @param filteredLocations Provider department mappings whose providers are kept; if empty, all providers are kept
     * @return List of provider names
     */
    public static ArrayList<String> getProviderNameListFromProviderDepartmentMappingList
    (ArrayList<OrionProviderDepartment> pdMappingList, ArrayList<ProviderDepartmentMapping> filteredLocations){
        ArrayList<String> providerNameList = new ArrayList<>();
        if(pdMappingList != null && pdMappingList.size() != 0){
            // With no filter, every provider's name is kept. Otherwise only providers whose id
            // equals some mapping's provider id are kept.
            if(filteredLocations == null || filteredLocations.size() == 0){
                for(int i=0;i<pdMappingList.size();i++){
                    OrionAppointmentProvider provider = pdMappingList.get(i).getOrionAppointmentProvider();
                    if(!providerNameList.contains(provider.getName())){
                        providerNameList.add(provider.getName());
                    }
                }
            }
            else {
                for(OrionProviderDepartment providerDepartmentMapping : pdMappingList){
                    OrionAppointmentProvider provider = providerDepartmentMapping.getOrionAppointmentProvider();
                    for(ProviderDepartmentMapping mapping : filteredLocations){
                        if(provider.getId().equals(mapping.getProviderId())){
                            if(!providerNameList.contains(provider.getName())){
                               providerNameList.add(provider.getName());
                            }
                            // Stops scanning the filters once this provider has matched, so each
                            // mapping adds its name at most once.
                            break;
                        }
                    }
                }
            }
        }
        // Null or empty pdMappingList gives an empty list.
        Collections.sort(providerNameList);
        return providerNameList;
    }

    /**
     * This method gets the list of distinct departments from a list of provider department mappings
     * @param pdMappingList : List of ProviderDepartment objects
     * @return List of departments without duplicate ids
     */
    public static ArrayList<OrionAppointmentDepartment> getAllDepartments(ArrayList<OrionProviderDepartment> pdMappingList) {

        // will hold the distinct list of departments
        ArrayList<OrionAppointmentDepartment> departmentList = new ArrayList<>();
        // holds the department ids of the departments added to the distinct list
        ArrayList<String> departmentIdList = new ArrayList<>();
        for(OrionProviderDepartment dMapping : pdMappingList){
            // The first department seen with a given first id is kept, and later ones are dropped.
            // Every department needs at least one id.
            if(!departmentIdList.contains(dMapping.getOrionAppointmentDepartment().getOrionIds()[0].getId())){
                departmentIdList.add(dMapping.getOrionAppointmentDepartment().getOrionIds()[0].getId());
                departmentList.add(dMapping.getOrionAppointmentDepartment());
            }
        }
        return departmentList;
    }

    /**
     * This method sorts the departments in ascending order by each department's name.
     * @param departmentList - departmentList to be sorted by name
     */
    private static void sortByName(ArrayList<OrionAppointmentDepartment> departmentList){

        Collections.sort(departmentList, new Comparator<OrionAppointmentDepartment>() {
            @Override
            public int compare(OrionAppointmentDepartment d1, OrionAppointmentDepartment d2) {
                // Every department name must be non-null. Comparison is case-sensitive.
                return d1.getName().compareTo(d2.getName());
            }
        });
    }

    /**
     * This method will sort list of departments by distance from current location/place locations
     * as the search location. It will also set the distance as a property to the OrionAppointmentDepartment object.
     * @param context Context of the calling activity
     * @param departmentsList : list to be sorted by distance
     * @param searchLocation : search locations for text based searches (current location for current location based search results)
     */
    public static void sortByDistance(final Context context, ArrayList<OrionAppointmentDepartment> departmentsList, final Location searchLocation){

        // Sorting a one-element list never calls the comparator, so this department's distance is
        // set here instead. An empty list is sorted as a no-op and sets no distances.
        if(departmentsList.size() == 1) {
            OrionAppointmentDepartment department = departmentsList.get(0);
            Location locationDepartment = getLocationForDepartment(context, department);
            Log.d("ProvDepHelper", "locationDep: " + locationDepartment.toString());
            double distance = searchLocation.distanceTo(locationDepartment);
            Log.d("ProvDepHelper","distance in meters: " + distance);
            department.setDistance(metersToMiles(distance));
            Log.d("ProvDepHelper","distance in miles: " + metersToMiles(distance));
        }
        else {
            // The comparator sets distance on both departments it compares. With two or more
            // elements every element takes part in at least one comparison, so all get a distance.
            // Each comparison recomputes both locations and may geocode again.
            Collections.sort(departmentsList,
                    new Comparator<OrionAppointmentDepartment>() {
                        @Override
                        public int compare(OrionAppointmentDepartment d1, OrionAppointmentDepartment d2) {
                            Location location1 = getLocationForDepartment(context, d1);
                            Location location2 = getLocationForDepartment(context, d2);

                            // Distance between search location & Department 1
                            double distance1 = searchLocation.distanceTo(location1);
                            d1.setDistance(metersToMiles(distance1));

                            // Distance between search location & Department 2
                            double distance2 = searchLocation.distanceTo(location2);
                            d2.setDistance(metersToMiles(distance2));

                            // Orders by raw meters, not by the truncated mile strings.
                            return Double.compare(distance1, distance2);
                        }
                    });
        }
    }

    /**
     * Gets the regions for the current location
     * @param context Context of the calling activity
     * @param currentLocation - current location
     * @return regions sorted by distance from current location
     */
    public static HashMap<String, ArrayList<OrionAppointmentDepartment>> getSortedRegionsDepartments(Context context, HashMap<String, ArrayList<OrionAppointmentDepartment>> departmentsByRegion, Location currentLocation){

        HashMap<String, ArrayList<OrionAppointmentDepartment>> sortedHashMap = new LinkedHashMap<>();
        HashMap<String, ArrayList<OrionAppointmentDepartment>> resultMap = new LinkedHashMap<>();

        // sort departments per region by distance from user's current location. Now, we have departments per region sorted by distance
        for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : departmentsByRegion.entrySet()) {
            ArrayList<OrionAppointmentDepartment> departmentListByDistance = entry.getValue();
            // Sorts each region's list in place, so the caller's lists are reordered too.
            ProviderDepartmentHelper.sortByDistance(context, departmentListByDistance, currentLocation);
            sortedHashMap.put(entry.getKey(), departmentListByDistance);
        }

        // Take the nearest department of each region.
        HashMap<String, OrionAppointmentDepartment> firstDepartmentByRegion = new HashMap<>();
        for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : sortedHashMap.entrySet()){
            ArrayList<OrionAppointmentDepartment> sortedDepartmentList = entry.getValue();
            // get(0) needs non-empty lists. groupAndSortDepartments only creates a region once it
            // has a department.
            firstDepartmentByRegion.put(entry.getKey(), sortedDepartmentList.get(0));
        }

        // sort per region hashmap by the first department's distance.
        List<Map.Entry<String, OrionAppointmentDepartment>> list = new ArrayList <Map.Entry<String, OrionAppointmentDepartment>> ( firstDepartmentByRegion.entrySet() );
        Collections.sort( list, new Comparator<Map.Entry<String, OrionAppointmentDepartment>>() {
            public int compare(Map.Entry<String, OrionAppointmentDepartment> o1, Map.Entry<String, OrionAppointmentDepartment> o2) {
                // Parses the distance strings that sortByDistance just set. Because they are
                // truncated to 0.1 mile, nearby regions can tie. Their order then follows the
                // HashMap's iteration order.
                return Double.compare(Double.parseDouble(o1.getValue().getDistance()),Double.parseDouble(o2.getValue().getDistance()));
            }
        } );

        // Now, we have regions sorted by distance
        for (Map.Entry<String, OrionAppointmentDepartment> entry : list) {
            String key = entry.getKey();
            // LinkedHashMap keeps regions ordered by their nearest department, e.g. a region at
            // 1.2 mi before one at 3.4 mi.
            resultMap.put(key, sortedHashMap.get(key));
        }

        return resultMap;
    }
    /**
     * This method accepts a text string and converts that into a latitude & longitude value to be
     * used in search
     * @param context Context of the calling activity
     * @param inputString - a text string. It can be anything from a landmark to a street address
     * @return Location with latitude & longitude set
     */
    public static Location getLocationFromInput(Context context, String inputString){

        // Only the first geocoder result is used. With no result, or any exception, the returned
        // Location keeps latitude and longitude 0.
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        Location location = new Location("");
        try {
            Log.d("ProvDepHelper","In getLocationFromInput() - input: " + inputString);
            address = coder.getFromLocationName(inputString,1);
            if(address != null && !address.isEmpty()) {
                Address location_ = address.get(0);
                Log.d("ProvDepHelper","     latitude: " + location_.getLatitude());
                Log.d("ProvDepHelper","     longitude: " + location_.getLongitude());
                location.setLatitude(location_.getLatitude());
                location.setLongitude(location_.getLongitude());
            }
            else {
                Log.d("ProvDepHelper","In getLocationFromInput() - no Location returned by Geocoder");
            }
        } catch (Exception ex) {
        }

        return location;
    }

    /**
     * Uses the department's stored latitude & longitude, or geocodes its address when those are missing or invalid.
     * @param context Context of the calling activity
     * @param department : contains the information requried generate the location (lat & long)
     * @return Location of the department
     */
    private static Location getLocationForDepartment(Context context, OrionAppointmentDepartment department)
    {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        boolean useGeocoder = false;
        Location locationDepartment = new Location("");
        double latitude = 0.0;
        double longitude = 0.0;
        try {
            // Falls back to geocoding the address when either coordinate is missing or fails to
            // parse.
            if (WPString.isNullOrEmpty(department.getLatitude()) || WPString.isNullOrEmpty(department.getLongitude()))
            {
                useGeocoder = true;
            }
            else {
                latitude = Double.parseDouble(department.getLatitude());
                longitude = Double.parseDouble(department.getLongitude());
            }
        }
        catch(NumberFormatException nfx) {
            useGeocoder = true;
        }

        if(useGeocoder) {
            Log.d("ProvDepHelper", "In getLocationForDepartment() - using Geocoder");

            try {
                Log.d("ProvDepHelper","In getLocationForDepartment() - address: " + department.getOrionAddress().addressToString());
                // Up to five results are requested, but only the first is used. On no result or an
                // exception the location stays at 0, 0 and the department is left unchanged.
                address = coder.getFromLocationName(department.getOrionAddress().addressToString(),5);
                if(address != null && !address.isEmpty()) {
                    Address resultLocation = address.get(0);
                    Log.d("ProvDepHelper","     latitude: " + resultLocation.getLatitude());
                    Log.d("ProvDepHelper","     longitude: " + resultLocation.getLongitude());
                    locationDepartment.setLatitude(resultLocation.getLatitude());
                    locationDepartment.setLongitude(resultLocation.getLongitude());

                    // Stores the geocoded coordinates on the department, so later calls for it
                    // parse them instead of geocoding again.
                    department.setLatitude(String.valueOf(resultLocation.getLatitude()));
                    department.setLongitude(String.valueOf(resultLocation.getLongitude()));
                }

            } catch (Exception ex) {
            }
        }
        else {
            locationDepartment.setLatitude(latitude);
            locationDepartment.setLongitude(longitude);
        }

        return locationDepartment;
    }

    /**
     * This method converts a distance value in meters to miles, truncated to one decimal place
     * @param distanceInMeters
     * @return distance in miles as a string
     */
    private static String metersToMiles(double distanceInMeters){
        // 1609.344 meters per mile. The value is truncated, not rounded, to one decimal: 2500 m is
        // 1.5534 mi, which becomes "1.5".
        String distanceStr = String.valueOf(distanceInMeters / 1609.344);
        String[] distanceStrArr = distanceStr.split("\\.");
        return distanceStrArr[0] +"."+ distanceStrArr[1].substring(0,1);
    }

    /**
     * This method returns a region based on the city value in the OrionAddress object for department
     * @param city
     * @return the region containing the city, or "Outside Bay Area"
     */
    private static String getRegionFromCity(String city){
        for(Map.Entry<String, ArrayList<String>> regionValue : regionData.entrySet()){
            String region = regionValue.getKey();
            ArrayList<String> cities = regionValue.getValue();
            // Returns the first region in map iteration order whose list contains the lowercased
            // city.
            if(cities.contains(city.toLowerCase())){
                return region;
            }
        }

        return "Outside Bay Area";
    }
}
