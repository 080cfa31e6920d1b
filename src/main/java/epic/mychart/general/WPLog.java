/*
 * Builds one audit-log record and turns it into XML. The constructor picks the account ID (the
 * delegate ID or the regular WPR ID), stamps the current time in server format and prefixes the
 * caller's comment with the Android release and device model. writeLog then writes those values as
 * child tags of a WPLog element. The two enums turn the log category and the action into the
 * integer codes written to the Type and Action tags.
 */
package epic.mychart.general;

import android.os.Build;

import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.util.Date;

/**
 * Class for wpLog object.
 */
public class WPLog
{
	/**
	 * Each constant carries the code written to the Type tag. The codes have gaps: 73, 100 and 123
	 * through 144 have no constant. So getValue, not ordinal(), gives the code the record needs.
	 */
	public enum WPLogType
	{
		DoNotLog(-1),
		Other(0),
		Login(1),
		Medication(2),
		Allergies(3),
		LabResults(4),
		Immunizations(5),
		HealthMaintenance(6),
		HealthSnapshot(7),
		Histories(8),
		EncounterReview(9),
		Demographics(10),
		ProblemList(11),
		AppointmentReview(12),
		AccountInquiry(13),
		Messaging(14),
		ReferralReview(15),
		WalletCard(16),
		Insurance(17),
		AuditTrail(18),
		ChangePassword(19),
		Logout(20),
		PatientNotes(21),
		TermsandConditions(22),
		AccountPayment(23),
		AppointmentSchedule(24),
		AppointmentAutoschedule(25),
		AppointmentCancel(26),
		AppointmentConfirm(27),
		ClassesReview(28),
		ClassesSchedule(29),
		ReferralRequest(30),
		CustomerServiceRequest(31),
		MedicalAdviceRequest(32),
		MedicationRenewalRequest(33),
		HealthMaintenanceSchedule(34),
		AddressChangeRequest(35),
		ContextRelavancy(36),
		ProviderSearch(37),
		ProviderDetails(38),
		DrivingDirections(39),
		RecentPayments(40),
		LabTests(41),
		AccountDetails(42),
		BenefitDetails(43),
		AppointmentDetails(44),
		EncounterDetails(45),
		PHRAllergies(46),
		PHRHealthissues(47),
		PHRImmunizations(48),
		PHRInsurance(49),
		PHRMeds(50),
		PHRProviders(51),
		Claims(52),
		Eligibility(53),
		CCLIST(54),
		CCCSummary(55),
		CRMSummary(56),
		PatPrefs(57),
		ProfileReview(58),
		ProfileChange(59),
		GlucoList(60),
		GlucoMeter(61),
		PatientReport(62),
		Letters(63),
		PrefsUpdate(64),
		PasswordHint(65),
		IPAdmissions(66),
		ProxyAccess(67),
		SwitchContext(68),
		RevokeProxyAccess(69),
		ProxySignup(70),
		AccountSignup(71),
		AccountSignupForProxyUse(72),
		HBAccountDetails(74),
		HospitalAccountDetails(75),
		HospitalStatementDetails(76),
		ResultComponentGraphing(77),
		FlowsheetReportsList(78),
		FlowsheetReportDetail(79),
		CoverageView(80),
		PasswordResetQuesAns(81),
		HistoryQuestionnaire(82),
		PatientEnteredFlowsheet(83),
		PBStatementDetails(84),
		HealthPlanAccessControl(85),
		HealthPlanAddDep(86),
		HealthPlanTermDep(87),
		HealthPlanTermCvg(88),
		HealthPlanOpenEnrollApplication(89),
		HealthPlanRequest(90),
		HealthPlandetail(91),
		HealthPlanSelectPeriod(92),
		HealthPlanSelectApplication(93),
		HealthPlanChgAddr(94),
		HealthPlanChgPCP(95),
		HealthPlanMemDemog(96),
		ViewTicketList(97),
		AppointmentDirCancel(98),
		Questionnaire(99),
		ViewScan(101),
		ProxyEnter(102),
		ProxyExit(103),
		GetPCP(104),
		EVisitPayment(105),
		GrowthChart(106),
		CopayPayment(107),
		PatInitQuestionnaire(108),
		EVisit(109),
		CreditCardManagement (110),
		AlertsRetrievedByRemoteSystem (111),
		LoginFromRemoteSystem (112),
		RemoteCharts (113),
		SwitchToRemoteSite (114),
		DownloadCCD (115),
		CreateExternalLink (116),
		RemoveExternalLink (117),
		SendDocumentToRemoteSystem (118),
		UpdateInsurance (119),
		UpdateAllergies (120),
		UpdateMedications (121),
		UpdateProblems (122),
		StreamingStatusUpdate(145)
		;

		private int value;

		WPLogType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return this.value;
		}
	}

	/**
	 * Action codes written to the Action tag: Get is 1 and Put is 2.
	 */
	public enum CommandActionType
	{
		Get(1),
		Put(2);

		private int value;

		CommandActionType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return this.value;
		}
	}

	/**
	 * Set once in the constructor from one of two WPUtil sources, then read by writeLog and
	 * getAccountID.
	 */
	private String accountID;
	private final String timeStamp;
	private final CommandActionType action;
	private final WPLogType logType;
	private final String comment;

	/***
	 * Constructor
	 * @param logType - WPLogType
	 * @param cActionType - CommandActionType
	 * @param comment - String
	 * @param isDelegateUser - boolean
	 */
	public WPLog(WPLogType logType, CommandActionType cActionType, String comment, boolean isDelegateUser)
	{
		// A delegate user is logged under the delegate's WPR ID, and any other user under the
		// regular one.
		if(isDelegateUser)
			accountID=WPUtil.getDelegateWPRID();
		else
			accountID=WPUtil.getWPRid();

		// The time is taken when the record is built, not when writeLog runs. A record written out
		// later still carries the moment it was created.
		timeStamp = WPDate.DateToString(null, new Date(), WPDate.DateFormatType.SERVER);
		action = cActionType;
		this.logType = logType;
		// For example, release 13, model X1 and comment "viewed" give "Android 13 X1 viewed". A
		// null comment ends in "null", because Java string concatenation turns null into that
		// word.
		this.comment = this.gatherLoggingComment(comment);
	}

	/***
	 * Constructor
	 * @param logType - WPLogType
	 * @param cActionType - CommandActionType
	 * @param comment - String
	 */
	public WPLog(WPLogType logType, CommandActionType cActionType, String comment)
	{
		// Passes false, so the account ID comes from WPUtil.getWPRid.
		this(logType, cActionType, comment, false);
	}

	/***
	 * Retrieve the logFile for this.
	 * @return - String
	 */
	public String writeLog()
	{
		// The tags go in a fixed order: AccountID, TimeStamp, Type, Action, Comment. Type and
		// Action hold the numeric codes, not the enum names.
		String aString = WPXML.writeParent("WPLog");
		aString += WPXML.writeTag("AccountID", accountID);
		aString += WPXML.writeTag("TimeStamp", timeStamp);
		aString += WPXML.writeTag("Type", String.valueOf(logType.getValue()));
		aString += WPXML.writeTag("Action", String.valueOf(action.getValue()));
		aString += WPXML.writeTag("Comment", comment);
		aString += WPXML.closeParent("WPLog");
		return aString;

	}

	/***
	 * Gather any information that might be useful to log
	 * @param incomingComment - String
	 * @return any information that might be useful to log
	 */
	private String gatherLoggingComment(String incomingComment)
	{
		// Build.MODEL and Build.VERSION.RELEASE are read on every call, so each record describes
		// the device it was built on.
		String  myDevice = Build.MODEL;
		String myOS = Build.VERSION.RELEASE;
		return "Android " + myOS + " " + myDevice + " " + incomingComment;
	}

	public String getAccountID()
	{
		return accountID;
	}
}
