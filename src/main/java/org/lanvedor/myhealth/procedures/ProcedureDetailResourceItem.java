/*
 * Pairs a title with a category for one helpful-resource entry of a procedure's detail. It also
 * defines the categories with integer codes, which valueOf(int) maps back to constants.
 */
package org.lanvedor.myhealth.procedures;

public class ProcedureDetailResourceItem
{
  private String resourceTitle;
  private HelpfulResourceType resourceType;

  /**
   * Both values are stored exactly as passed, with no checks; the getters below return them
   * unchanged.
   */
  public ProcedureDetailResourceItem(String resourceTitle, HelpfulResourceType resourceType)
  {
    this.resourceTitle = resourceTitle;
    this.resourceType = resourceType;
  }

  public String getResourceTitle()
  {
    return this.resourceTitle;
  }

  public HelpfulResourceType getResourceType()
  {
    return this.resourceType;
  }

  /**
   * Each constant carries a fixed code from 0 to 8, and Unknown holds -1 as the fallback for codes
   * that match nothing.
   */
  public enum HelpfulResourceType {
    SurgeryVideo                (0),
    AboutProcedure              (1),
    ShareAccess                 (2),
    MedicationsToolkit          (3),
    CaregiverResources          (4),
    InterpreterServices         (5),
    LocationParking             (6),
    Wayfinding                  (7),
    WakingUpAfterSurgery        (8),
    Unknown                     (-1);

    private final Integer value;

    HelpfulResourceType(Integer value)
    {
      this.value = value;
    }

    /**
     * This is an instance method, so it is called on any constant and the receiver has no effect
     * on the result; 6 returns LocationParking, while a code outside 0 to 8, such as 9 or -1,
     * returns Unknown.
     */
    public HelpfulResourceType valueOf(int value){
      switch(value){
        case 0:
          return SurgeryVideo;
        case 1:
          return AboutProcedure;
        case 2:
          return ShareAccess;
        case 3:
          return MedicationsToolkit;
        case 4:
          return CaregiverResources;
        case 5:
          return InterpreterServices;
        case 6:
          return LocationParking;
        case 7:
          return Wayfinding;
        case 8:
        return WakingUpAfterSurgery;
        default:
          return Unknown;
      }
    }
  }

}
