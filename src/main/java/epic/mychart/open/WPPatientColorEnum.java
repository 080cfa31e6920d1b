/*
 * Color variants a caller can request; getPatientColor maps each one to a WPUI color type.
 */
package epic.mychart.open;

public enum WPPatientColorEnum {
    HIGHLIGHT,
    NORMAL,
    BACKGROUND
}
