package epic.mychart.utilities;

/**
 * Encryption class for tickets.
 *
 */
public final class WPTicketEncryption {

	/**
	 * Specifies a method of ticket encryption
	 * 
	 */
	public enum TicketEncryptionMethod
	{
		/**
		 * The constructor argument is the integer that parse accepts (1 and 2), not the ordinal (0
		 * and 1).
		 */
		Method0(1),
		Method1(2);
		
		long value;
		TicketEncryptionMethod(long val)
		{
			this.value = val;
		}
		
		/**
		 * Creates a TicketEncryptionMethod from an integer
		 * @param ticketEncryptionType The integer representation of the method
		 * @return The matching TicketEncryptionMethod, or null if there is none
		 */
		public static TicketEncryptionMethod parse(int ticketEncryptionType)
		{
			// Unknown integers give null, and Encrypt then returns its input unchanged.
			switch(ticketEncryptionType)
			{
			case 1:
				return Method0;
			case 2:
				return Method1;
			default:
				return null;
			}
		}
		
		public long getValue(){return value;}
	}
	
	/**
	 * Encrypts a string using a specified ticket encryption method.
	 * @param toEncrypt The string to encrypt
	 * @param method The method of encryption
	 * @return The encrypted string, or the original string if no method is given
	 */
	public static String Encrypt(String toEncrypt, TicketEncryptionMethod method)
	{
		// A null method passes the text through untouched.
		if(method == null) return toEncrypt;
		String encryptedString = "";
		switch(method)
		{
		case Method0:
			encryptedString = toEncrypt;
			break;
		case Method1:
			encryptedString = Crypto.encrypt(toEncrypt, WPSecrets.SCRAMBLE_KEY);
			break;
		// Unreachable with the two current constants. A new constant without its own case would
		// yield "".
		default:
			encryptedString = "";
			break;
		}
		return encryptedString;
	}

	
}
