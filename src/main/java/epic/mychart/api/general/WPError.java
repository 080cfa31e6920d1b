/*
 * Holds a failure's message, its WPErrorType category and an optional causing exception. All three
 * are set once in the constructor and then only read through getters.
 */
package epic.mychart.api.general;

public class WPError
{
    public enum WPErrorType
    {
        GENERIC_FAILURE,
        NOT_AUTHENTICATED,
        MISSING_SERVER_UPDATE,
        MISSING_SECURITY,
    }

    private String _message;
    private WPErrorType _errorType;
    private Exception _exception;
    public WPError(String message, WPErrorType errorType)
    {
       // Passes a null exception, so getException returns null for errors built from only a
       // message and a type.
       this(message, errorType, null);
    }

    public WPError(String message, WPErrorType errorType, Exception ex)
    {
        _message = message;
        _errorType = errorType;
        _exception = ex;
    }

    public WPErrorType getErrorType()
    {
        return _errorType;
    }
    public Exception getException() { return _exception; }

    public String getMessage() { return _message; }

}
