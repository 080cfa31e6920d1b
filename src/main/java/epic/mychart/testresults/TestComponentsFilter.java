/*
 * Holds the chosen and original date ranges together with the selected and available component
 * names of a results filter, and only the selected names take part in equality.
 */
package epic.mychart.testresults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TestComponentsFilter implements Serializable
{
    public Date filterStartDate;
    public Date filterEndDate;
    public Date originalStartDate;
    public Date originalEndDate;
    public ArrayList<String> selectedComponentsNames = new ArrayList<>();
    public ArrayList<String> allComponentsNames = new ArrayList<>();

    /**
     * Selections compare without regard to order, so X, Y equals Y, X. Dates and
     * allComponentsNames are ignored. With duplicates only size and membership count, so A, A
     * equals A, B, but A, B does not equal A, A.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof TestComponentsFilter))
        {
            return false;
        }
        TestComponentsFilter otherFilter = (TestComponentsFilter)obj;

        //If filter components lists are of different size
        if (selectedComponentsNames.size() != otherFilter.selectedComponentsNames.size())
        {
            return false;
        }

        //Filters are equal when they have the same selected components
        for (String componentName : selectedComponentsNames)
        {
            if (!otherFilter.selectedComponentsNames.contains(componentName))
            {
                return false;
            }
        }

        return true;
    }
}
