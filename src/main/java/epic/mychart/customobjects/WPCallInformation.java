/*
 * Collects the outcome of one network call (HTTP status, response body and any exception) and can
 * turn it into an XML error report. Callers set the URL and method, then pass either a live
 * HttpURLConnection to setAllFromResponse or an already-fetched string to setAllFromResult.
 * isResponseOk then depends on a response having been recorded, on there being no exception, and
 * on the status. For a permanent, successful connection it also saves the returned authenticator
 * ticket into the Session before reading the body. prepareReport must run before sendReport for
 * connection state and type to be filled in; otherwise they are written as NULL.
 */
package epic.mychart.customobjects;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Build;

import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPNetwork;
import epic.mychart.utilities.WPSecrets;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPTicketEncryption;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.net.ssl.SSLException;

/**
 * Provides a common interface for managing the data we want
 * to collect from various network calls.
 */
public class WPCallInformation
{
  /**
   * Response header that carries the community link status.
   */
  private static final String COMMUNITY_LINK_STATUS = "COMMUNITY_LINK_STATUS";

  private String connectivity;
  private String dataType;
  private String url = "";
  private String method = "";
  private Throwable exception = null;
  private String xml = "";
  /**
   * Stays -1 until a status is read, so a call that never got a response is reported with -1.
   */
  private int statusCode = (-1);
  private String statusString = "";
  private static final int KILOBYTE_IN_BYTES = 1024;
  /**
   * isResponseOk returns false while this is false, whatever statusCode holds.
   */
  private boolean isResponseSet = false;

  private Object result;

  /**
   * Changes only on a permanent, successful response while the H2G feature is available;
   * getHeaderField gives null when the header is absent.
   */
  private String communityLinkStatusString = "";

  public WPCallInformation()
  {
  }

  public WPCallInformation(Exception ex)
  {
    setException(ex);
  }

  public void setAllFromResponse(HttpURLConnection connection, final boolean makePermanent)
  {
    // The status is read first; if getResponseCode throws, the exception is recorded, isResponseOk
    // turns false, and no ticket or body is read.
    setStatusFromResponse(connection);
    // Set even when reading the status failed; the recorded exception still keeps isResponseOk
    // false.
    isResponseSet = true;

    if (isResponseOk())
    {
      if (makePermanent)
      {
        // Only permanent calls replace the stored session ticket.
        updateTicket(connection);

        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED))
        {
          communityLinkStatusString = connection.getHeaderField(COMMUNITY_LINK_STATUS);
        }
      }

      collectResponse(connection);
    }
  }

  public void setAllFromResult(String xml, boolean xmlSuccessful)
  {
    this.xml = xml;
    // A failed or blank result leaves isResponseSet and statusCode unchanged, so a fresh object
    // still reports not OK, though xml was stored above.
    if (xmlSuccessful && !WPString.isNullOrWhiteSpace(xml))
    {
      isResponseSet = true;
      statusCode = 200; //HttpUrlConnection.HTTP_OK
    }
  }

  private void updateTicket(HttpURLConnection connection)
  {
    String sTicket = connection.getHeaderField("X-Epic-Authenticator");
    if (!WPString.isNullOrWhiteSpace(sTicket))
    {
      // When an encryption method was chosen for the session, the ticket is stored encrypted with
      // it; the stored value must be an integer string, or Integer.valueOf throws
      // NumberFormatException.
      if (Session.get("keep_selectedMethod") != null)
      {
        String method = (String)Session.get("keep_selectedMethod");
        sTicket = WPTicketEncryption.Encrypt(sTicket,
          WPTicketEncryption.TicketEncryptionMethod.parse(Integer.valueOf(method)));
      }
      // Reached only for a non-blank header, so an OK response without it keeps the previous
      // ticket and timestamp.
      Session.add("keep_sTicket", sTicket);
      DeviceTimer.setTicketTimestamp();
    }
  }

  private void collectResponse(HttpURLConnection connection)
  {
    if(connection == null)
    {
      return;
    }
    InputStream inputFromServer = null;
    BufferedInputStream inputBuffer = null;
    InputStreamReader inputStream = null;
    try
    {
      inputFromServer = connection.getInputStream();
      inputBuffer = new BufferedInputStream(inputFromServer);

      StringBuilder stringBuilder = new StringBuilder();
      final char[] chunk = new char[8192];
      int bytesRead;
      int byte1;
      int byte2;

      // Peek at the first two bytes to detect a UTF-16 byte order mark.
      inputBuffer.mark(2);
      // After reset both peeked bytes are read again by the decoder; the UTF-16 charset consumes
      // the byte order mark itself.
      byte1 = inputBuffer.read();

      // An empty body yields -1, leaves the reader null, and result and xml end up as an empty
      // string.
      if (byte1 >= 0)
      {
        byte2 = inputBuffer.read();
        inputBuffer.reset();
        // Bytes FE FF or FF FE select UTF-16; anything else is read as UTF-8, including a one-byte
        // body where byte2 is -1.
        if (byte1 == 0xfe && byte2 == 0xff || byte1 == 0xff && byte2 == 0xfe)
        {
          inputStream =  new InputStreamReader(inputBuffer, WPAndroidAPI.UTF_16);
        }
        else
        {
          inputStream = new InputStreamReader(inputBuffer, WPAndroidAPI.UTF_8);
        }
      }

      if (inputStream != null)
      {
        // Appends only the count actually read from each 8192-char chunk; read returns -1 at end
        // of stream.
        while ((bytesRead = inputStream.read(chunk)) > -1)
        {
          stringBuilder.append(chunk, 0, bytesRead);
        }
      }
      // Both fields get the same text, so getResult and getXML agree after a live response.
      result = xml = stringBuilder.toString();
    }
    catch (IOException e)
    {
      // statusCode keeps the value already read, but the exception makes isResponseOk false.
      setException(e);
    }
    finally
    {
      // Any of these may still be null if getInputStream failed or the body was empty.
      WPUtil.closeCloseable(inputStream);
      WPUtil.closeCloseable(inputBuffer);
      WPUtil.closeCloseable(inputFromServer);
    }
  }

  private void setStatusFromResponse(HttpURLConnection connection)
  {
    if (connection != null)
    {
      try
      {
        statusCode = connection.getResponseCode();
        statusString = connection.getResponseMessage();
      }
      catch (Exception err)
      {
        // Kept as the call's exception; statusCode keeps its earlier value, -1 on a new object.
        setException(err);
      }
    }
  }

  public boolean isSecurityException() {
    return isSecurityException(exception);
  }

  /**
   * Determines whether this exception was caused by a general or SSL security problem.
   * @param exception The exception.
   * @return True if the exception was a security problem.
   */
  private boolean isSecurityException(Throwable exception){
    if (exception == null){
      return false;
    } else if (exception instanceof GeneralSecurityException || exception instanceof SSLException) {
      return true;
    } else {
      // Walks the cause chain until getCause returns null, so an IOException wrapping an
      // SSLHandshakeException counts as a security problem.
      return isSecurityException(exception.getCause());
    }
  }

  /**
   * Prepares a report based on the exception information.  The report requires an Activity
   * instance because it uses some Android_only methods on the context to figure out the connection
   * type.
   * @param activity The activity that is currently in the foreground (due to which this report
   *                 is being constructed).
   */
  public void prepareReport(Activity activity){
    NetworkInfo networkInfo = WPNetwork.getNetworkInfo(activity);
    // Without network info the earlier values stay: null on a new object, empty after clear.
    if (networkInfo != null){
      connectivity = networkInfo.getDetailedState().name();
      dataType = networkInfo.getTypeName();
    }
  }

  /**
   * Returns the report that can be sent to the server.
   * @return An XML string.
   */
  public String sendReport()
  {
    String encodedID = CustomStrings.getOrgID();
    // Shadows the field with its text form, so a call with no status read reports -1.
    String statusCode = Integer.toString(getStatusCode());
    String toStringText = "";
    String message = "";
    StackTraceElement[] stacks = null;
    if (isException())
    {
      Throwable ex = getException();
      stacks = ex.getStackTrace();
      toStringText = ex.toString();
      // Message is null rather than empty when the exception message is blank.
      message = null;
      if (!WPString.isNullOrWhiteSpace(ex.getMessage()))
      {
        message = ex.getMessage();
      }
    }

    StringBuilder report = new StringBuilder();
    // A null org ID is written as ***PRELOGIN***; without an exception, ToString is empty and
    // StackTrace has no children.
    report.append(WPXML.writeHeader())
        .append(WPXML.writeRoot("Report", ""))
        .append(WPXML.writeTag("OrgID", encodedID == null ? "***PRELOGIN***" : encodedID))
        .append(WPXML.writeTag("Method", getMethod()))
        .append(WPXML.writeTag("URL", getUrl()))
        .append(WPXML.writeParent("ExceptionInfo"))
        .append(WPXML.writeTag("ToString", toStringText))
        .append(WPXML.writeTag("Message", message))
        .append(WPXML.writeParent("StackTrace"));
    if (stacks != null){
      // Writes one tag per frame, in getStackTrace order with the innermost call first.
      for (StackTraceElement stack : stacks) {
        report.append(WPXML.writeTag("StackTraceElement", stack.toString()));
      }
    }
    // The timestamp is taken when the report is built, not when the call failed.
    report.append(WPXML.closeParent("StackTrace"))
        .append(WPXML.closeParent("ExceptionInfo"))
        .append(WPXML.writeTag("HttpStatusCode", statusCode))
        .append(WPXML.writeTag("HttpStatus", getStatusString()))
        .append(WPXML.writeTag("ConnectionStatus", connectivity == null ? "NULL" : connectivity))
        .append(WPXML.writeTag("ConnectionType", dataType == null ? "NULL" : dataType))
        .append(WPXML.writeTag("TimeStamp", WPDate.DateToString(null, new Date(), WPDate.DateFormatType
            .SERVER)))
        .append(WPXML.writeTag("OSVersion", Build.VERSION.RELEASE))
        .append(WPXML.writeTag("DeviceModel", Build.MODEL))
        .append(WPXML.writeTag("AppVersion", WPSecrets.getVersion()))
		    .append(WPXML.closeParent("Report"));

    return report.toString();
  }

  //region CLEAR
  public void clear()
  {
    // Resets the call fields for reuse; statusCode -1 and isResponseSet false make isResponseOk
    // false again.
    url = "";
    xml = "";
    statusCode = (-1);
    statusString = "";
    exception = null;
    isResponseSet = false;
    result = null;
    // These become empty rather than null, so a later report writes empty tags instead of NULL
    // unless prepareReport runs again.
    connectivity = "";
    dataType = "";
  }
  //endregion

  //region GETTERS
  public String getCommunityLinkStatusString()
  {
    return communityLinkStatusString;
  }

  public Throwable getException()
  {
    return exception;
  }

  public String getMethod()
  {
    return method;
  }

  public Object getResult()
  {
    return result;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public String getStatusString()
  {
    return statusString;
  }

  public String getUrl()
  {
    return url;
  }

  public String getXML()
  {
    return xml;
  }
  //endregion

  //region RESPONSE HELPERS
  public boolean isException()
  {
    return (exception != null);
  }

  public boolean isResponseOk()
  {
    // Requires a status from 200 through 300 inclusive: 204 and 300 pass, 302 and 404 fail.
    if (!isResponseSet) return false;
    return (exception == null && statusCode >= HttpURLConnection.HTTP_OK && statusCode <= HttpURLConnection.HTTP_MULT_CHOICE);
  }
  //endregion

  //region SETTERS
  public void setException(Throwable exception)
  {
    this.exception = exception;
  }

  public void setMethod(String method)
  {
    this.method = method;
  }

  public void setResult(Object result)
  {
    this.result = result;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
  //endregion
}
