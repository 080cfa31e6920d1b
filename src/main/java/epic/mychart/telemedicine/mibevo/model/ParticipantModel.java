package epic.mychart.telemedicine.mibevo.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Colors come from one static ColorManager keyed by userId, so they are shared across all
 * instances in the process.
 */
public class ParticipantModel {
    private final String name;
    private final String userId;
    private final boolean hasJoined;
    private final boolean isLocalUser;

    public ParticipantModel(String name, String userId, boolean hasJoined, boolean isLocalUser)
    {
        // A null name becomes "", so getInitials returns "" instead of failing.
        this.name = name == null ? "" : name;
        this.userId = userId;
        this.isLocalUser = isLocalUser;
        this.hasJoined = hasJoined;
    }

    public int getAssignedColor()
    {
        // Repeated calls for the same userId return the same color until releaseAssignedColor is
        // called.
        return sColorManager.getColor(userId);
    }

    public void releaseAssignedColor() {
        sColorManager.releaseColor(userId);
    }

    public String getInitials()
    {
        return getNameInitials(name);
    }

    /** Returns the upper-case initials (one or two letters) of the given name, or an empty string if it is empty */
    public static String getNameInitials(String name){
        String toReturn = "";
        if(!TextUtils.isEmpty(name)){
            //If the name has 'via' (such as, a dependent), grab the name after the last 'via'
            String[] viaSplit= name.split(" via ");
            int numberSplits = viaSplit.length;
            //Makes sure we are using the last value of the split above
            String viaName = viaSplit[numberSplits - 1];
            //Splits using the comma, and retrieves the first value (since this is the one we care about)
            String firstPartName = viaName.trim().split(",")[0];
            //Splits the remaining name into its words
            String[] splitWord = firstPartName.trim().split("\\s+");
            StringBuilder initials = new StringBuilder();

            //If the length is more than one, then we have first and last name, otherwise we only have one name
            if(splitWord.length > 1){
                int i = 0;
                initials.append(splitWord[i].charAt(0));
                // Middle words are skipped, so "Mary Ann Lee" gives "ML".
                initials.append(splitWord[splitWord.length-1].charAt(0));
            }
            else if(!splitWord[0].isEmpty()) {
                initials.append(splitWord[0].charAt(0));
            }
            toReturn = initials.toString().toUpperCase();
        }

        return toReturn;
    }

    public boolean getHasJoined() {
        return hasJoined;
    }

    public String getName()
    {
        return name;
    }

    public String getUserId()
    {
        return userId;
    }

    public boolean isLocalUser()
    {
        return isLocalUser;
    }

    private static final ColorManager sColorManager = new ColorManager();
    /**
     * Holds five palette colors plus an overflow color. State is static and has no locking of its
     * own.
     */
    private static class ColorManager{
        private final Map<String,Integer> mInUse = new HashMap<>();
        private final ColorCode[] mColorList = {new ColorCode(0xe0007c92, false),
                                                new ColorCode(0xff009b76, false),
                                                new ColorCode(0xffe57373, false),
                                                new ColorCode(0xffeaab00, false),
                                                new ColorCode(0xff2296f3, false)};

        /** This color will be reused for any overflow allocations */
        private final int LAST_COLOR = 0xff333333;

        public int getColor(String userId)
        {
            int toReturn = LAST_COLOR;
            // A known userId keeps its earlier color, including the overflow color.
            if(mInUse.containsKey(userId)) {
                toReturn = mInUse.get(userId);
            }
            else
            {
                //This is a new assignment
                boolean isAssigned = false;
                // The first free entry in list order wins, so a released color goes to the next
                // new user.
                for(ColorCode cc : mColorList) {
                    if(!cc.isUsed)
                    {
                        cc.isUsed = isAssigned = true;
                        toReturn = cc.color;
                        mInUse.put(userId, cc.color);
                        break;
                    }
                }

                if(!isAssigned)
                {
                    //Everything is in use - use the ultimate color
                    toReturn = LAST_COLOR;
                    // Overflow users are recorded as well. They keep LAST_COLOR even after palette
                    // entries free up, until they are released.
                    mInUse.put(userId, toReturn);
                }
            }

            return toReturn;
        }

        public void releaseColor(String userId)
        {
            // An unknown userId changes nothing. For an overflow user, LAST_COLOR matches no
            // palette entry, so only the map entry is removed.
            Integer color = mInUse.remove(userId);
            if(color != null)
            {
                for(ColorCode cc : mColorList)
                {
                    // Matching by value relies on the palette colors being distinct.
                    if(cc.color == color)
                    {
                        cc.isUsed = false;
                        break;
                    }
                }
            }
        }

        private static class ColorCode{
            final int color;
            boolean isUsed;

            ColorCode(int color, boolean isUsed)
            {
                this.color = color;
                this.isUsed = isUsed;
            }
        }
    }
}
