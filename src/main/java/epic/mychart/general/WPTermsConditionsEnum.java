package epic.mychart.general;

/**
 * Which terms-and-conditions prompt, if any, applies to the patient.
 */
public enum WPTermsConditionsEnum
{
	DONOTSHOW, //Indicates terms and conditions do not need to be shown to this patient.
	NEWTERMS,
	UPDATEDTERMS,
	PROXYDISCLAIMERONLY,
	UNKNOWN
}
