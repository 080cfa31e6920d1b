package epic.mychart.open;

/**
 * Interface for user information.
 */
public interface IWPUser {

    /**
     * @return the name of the user.
     */
    String getName();

    /**
     * @return the account id of the user.
     */
    String getAccountId();
}
