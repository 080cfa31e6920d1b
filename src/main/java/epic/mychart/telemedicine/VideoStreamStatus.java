package epic.mychart.telemedicine;

/** 
 * An enumeration that defines the status of the I/O (audio or video) streams
 * of this client
 */
public enum VideoStreamStatus
{
    /**
     * Undefined (-1) is what getEnum returns for anything unmapped. Values 0..8 must stay in step
     * with the cases in getEnum(int).
     */
    Undefined(-1),
    Play(0),
    PauseBothOriginator(1),
    PauseBoth(2),
    PauseVideoOriginator(3),
    PauseVideo(4),
    PauseAudioOriginator(5),
    PauseAudio(6),
    Privacy(7),
    PrivacyAndMute(8);

    private int value;

    /**
     * Constructor for VideoStreamStatus
     * @param value The integer value corresponding to this enumeration
     */
    private VideoStreamStatus(int value) {
        this.value = value;
    }

    /**
     * Obtain the enumeration based off of the contents of a string.
     * 
     * @param value The string with the numerical value of the enumeration
     * @return The VideoStreamStatus enumeration
     */
    public static VideoStreamStatus getEnum(String value)
    {
        // A null or non-numeric string throws NumberFormatException, which is caught here, so such
        // input gives Undefined.
        try { return getEnum(Integer.valueOf(value)); }
        catch (NumberFormatException e) { }
        return Undefined;
    }

    /**
     * Obtain the enumeration based off of an integer value.
     * 
     * @param value The numerical value of the enumeration
     * @return The VideoStreamStatus enumeration
     */
    public static VideoStreamStatus getEnum(int value)
    {
        // Only 0..8 are mapped. Any other int, including -1, gives Undefined.
        switch (value)
        {
            case 0: return Play;
            case 1: return PauseBothOriginator;
            case 2: return PauseBoth;
            case 3: return PauseVideoOriginator;
            case 4: return PauseVideo;
            case 5: return PauseAudioOriginator;
            case 6: return PauseAudio;
            case 7: return Privacy;
            case 8: return PrivacyAndMute;
        }
        return Undefined;
    }

    /**
     * Get the integer value for this enumeration.
     * 
     * @return The integer value
     */
    public int getValue()
    {
        return value;
    }
}
