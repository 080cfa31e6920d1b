package epic.mychart.open;

/**
 * There are two components that make up the list of buttons in the Springboard View.<ul>
 * <li>Web-service buttons are those that are loaded in from the online web service
 * - such as a library for patient education or a 3rd party appointment scheduler. </li>
 * <li>Default (standard) buttons are built into MyChart, such as Test Results, Bills and Orders & Appointments.</li>
 * </ul>
 *
 * Default button manager; it uses the behaviour of {@link IWPButtonManager} unchanged.
 */
public class WPButtonManager extends IWPButtonManager {
}
