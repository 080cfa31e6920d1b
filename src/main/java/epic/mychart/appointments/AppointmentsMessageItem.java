package epic.mychart.appointments;

/**
 * Custom class to bundle attributes that correspond to individual cell items in an appointment message list
 */
public class AppointmentsMessageItem {
  /**
   * Subtitle must be non-null, since the adapter calls isEmpty on it.
   */
  String title;
  String subtitle;
  int resourceId;

  public AppointmentsMessageItem(int resourceId, String title, String subtitle) {
    this.resourceId = resourceId;
    this.title = title;
    this.subtitle = subtitle;
  }

  public int getResourceId() {
    return resourceId;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }


}
