package lib.pn.android.core.security;

/**
 * <p>The class is to maintain the key and initiating vector for AES encryption & decryption.</p>
 * <p>It holds a static key/static IV pair and a separate key/IV pair.</p>
 * 
 * <ul>Please notice the followings.
 * <li>Keys are stored in the memory at runtime, please consider the security risk to prevent dumping data.
 * (A secure solution should be provided when you deal with higher security requirements.)</li>
 * </ul>
 */
public class CryptoConfiguration {
	
	/**
	 * Set and returned here only; Cryptography reads the static pair below, never this one.
	 */
	private static byte[] key;
	private static byte[] iv;
	
	/**
	 * Every Cryptography encrypt and decrypt call reads this pair; while either is null, those
	 * calls throw NullPointerException before any cipher is built.
	 */
	private static byte[] staticKey;
	private static byte[] staticIV;
	
	private CryptoConfiguration(){}
	
	/**
	 * It is used with the initiating vector for AES encryption & decryption.
	 * @return byte array of key.
	 */
	public static byte[] getKey() { return key; }
	
	/**
	 * It is used with the initiating vector for AES encryption & decryption.
	 * @param new_key - Key named by developer.
	 */
	public static void setKey(byte[] new_key) { key = new_key; }
	/**
	 * It is used with the initiating vector for AES encryption & decryption.
	 * @return byte array of initiating vector.
	 */
	public static byte[] getInitVector() { return iv;}
	
	/**
	 * It is used with the key for AES encryption & decryption.
	 * @param newIV - Initiating vector named by developer.
	 */
	public static void setInitVector(byte[] newIV) { iv = newIV; }
	
	/**
	 * Setting the static(fixed) encryption/decryption key.
	 * @param newKey - new static key
	 */
	public static void setStaticKey(byte[] newKey) {
		// The caller's array is kept as passed, not copied, so changing it later changes the key
		// in use.
		staticKey = newKey;
	}
	
	/**
	 * Setting the static(fixed) initiating vector.
	 * @param newIV - new initiating vector
	 */
	public static void setStaticInitVector(byte[] newIV) {
		staticIV = newIV;
	}
	
	/**
	 * Returns byte array of static(fixed) IV.
	 * @return byte array of static(fixed) IV.
	 */
	public static byte[] getStaticInitVector(){
		return staticIV;
	}
	
	/**
	 * Returns byte array of static(fixed) key.
	 * @return byte array of static(fixed) key.
	 */
	public static byte[] getStaticKey(){
		return staticKey;
	}
}
