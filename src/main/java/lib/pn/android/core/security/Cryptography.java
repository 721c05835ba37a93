package lib.pn.android.core.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lib.pn.android.core.util.FormatConverter;

/**
 * <p>The class is to encrypt/decrypt string/File by AES encryption.</p>
 * <p>The default option is "AES/CBC/PKCS5Padding", and 
 * the class encrypts/decrypts files by "AES/CBC/PKCS5Padding".</p> 
 * 
 */
public class Cryptography {
	
	private Cryptography() {}

	/**
	 * Used both as the Cipher transformation and as the SecretKeySpec algorithm name by the string
	 * and byte methods.
	 */
	private static String cryptoOption = "AES/CBC/PKCS5Padding";
	/**
	 * Accepted values for the mode of getMessageDigest; any other value throws
	 * NoSuchAlgorithmException.
	 */
	public static final int MD5 = 0;
	public static final int SHA1 = 1;
	public static final int SHA256 = 2;
	
	private static final String PHONE_PERMISSION_DENIED = "Read phone state permission denied. Please add \"READ_PHONE_STATE\" permission in AndroidManifest.xml";
	private static final int BUFFER_SIZE = 100 * 1024;
	
	/**
	 * Not validated; an unknown pattern only fails on the next encrypt or decrypt call, at
	 * Cipher.getInstance.
	 */
	public static void setOption(String optPattern) {
		cryptoOption = optPattern;
	}
	/**
	 * Generate a key from the device id of this phone.
	 * @param setKeyFlag - boolean, true: set the generated key as static key
	 * @return String hex string of the generated key
	 * @throws UnsupportedEncodingException
	 */
	public static String generateKey(Context context, boolean setKeyFlag) throws UnsupportedEncodingException
	{
		// Checked before the TelephonyManager is used, so a missing permission gives a
		// SecurityException that names the manifest entry.
		if(context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_DENIED){
			throw new SecurityException(PHONE_PERMISSION_DENIED);
		}
		TelephonyManager tele = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// If the digest lookup throws, the exception is only printed and the method goes on with
		// this initial value.
		String md = "";
		
		// take sha256 of the device id, then shuffle its bytes and keep the first half as the key
		try{ md = getMessageDigest(tele.getDeviceId(), SHA256); } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
		
		// The key is built from the UTF-8 bytes of the hex text, not from the raw digest bytes.
		byte[] data = md.getBytes("UTF-8");
		byte[] newData = new byte[data.length];
		
		// For a 64-byte input, i runs 0 to 31: i=0 takes data[32] and data[63], i=31 takes data[1]
		// and data[32].
		for(int i = 0; i < data.length / 2; i++) {
			newData[2 * i] = data[data.length / 2 - i];
			newData[2 * i + 1] = data[data.length - 1 - i];
		}
		// Keeps the first half, e.g. 64 bytes down to 32, which come from data[32..17] and
		// data[63..48].
		data = Arrays.copyOfRange(newData, 0, newData.length/2);
		// When false, only the hex is returned and the static key stays as it was.
		if(setKeyFlag) {
			CryptoConfiguration.setStaticKey(data);
		}
		return FormatConverter.bytesToHexString(data);
		
	}
	
	/**
	 * Return message digested string
	 * @param message message to be digested
	 * @param mode digest algorithm (MD5, SHA1 or SHA256)
	 * @return String hex string of the message digest
	 * @throws NoSuchAlgorithmException unknown mode
	 * @throws UnsupportedEncodingException unsupported encoding
	 */
	public static String getMessageDigest(String message, int mode) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest digest;
		switch (mode) {
			case MD5: digest = MessageDigest.getInstance("MD5");
						break;
			case SHA1: digest = MessageDigest.getInstance("SHA1");
						break;
			case SHA256: digest = MessageDigest.getInstance("SHA256");
						 break;
			default: throw new NoSuchAlgorithmException();
		}
		// A null message throws NullPointerException here.
		digest.update(message.getBytes("UTF-8"));
		byte[] md = digest.digest();
		
		return FormatConverter.bytesToHexString(md);
	}

	/**
	 * Encrypt String to bytes with static key and static IV
	 * @param message string to be encrypted
	 * @return byte array of encrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] encrypt(String message) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		// Turns a missing key or IV into a NullPointerException with a message before any spec is
		// built.
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		// A new Cipher per call, so calls never share cipher state.
		Cipher ecipher = Cipher.getInstance(cryptoOption);
		ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparam);
		// The text is encoded as UTF-8; decrypt returns bytes, so callers decode them as UTF-8 to
		// get the text back.
		return ecipher.doFinal(message.getBytes("UTF-8"));
	}
	
	/**
	 * Encrypt bytes to bytes with static key and static IV
	 * @param data bytes to be encrypted
	 * @return byte array of encrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] encrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		Cipher ecipher = Cipher.getInstance(cryptoOption);
		ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparam);
		
		return ecipher.doFinal(data);
	}
	
	/**
	 * Encrypt bytes to bytes with static key and the given IV
	 * @param data bytes to be encrypted
	 * @param iv initiating vector
	 * @return byte array of encrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] encrypt(byte[] data, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		// Only the static key is required here; the static IV is not read.
		if(CryptoConfiguration.getStaticKey() == null || iv == null){
			throw new NullPointerException("Static key had not been set or IV is null.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		// For AES in CBC mode the IV must be 16 bytes, or init throws
		// InvalidAlgorithmParameterException.
		IvParameterSpec ivparam = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		Cipher ecipher = Cipher.getInstance(cryptoOption);
		ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparam);
		
		return ecipher.doFinal(data);
	}
	
	
	/**
	 * Decrypt encrypted hex string with static key and static IV
	 * @param hexString hex string of encrypted data
	 * @return byte array of decrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] decrypt(String hexString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		Cipher dcipher = Cipher.getInstance(cryptoOption);
		dcipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparam);
		// The hex text is converted before doFinal; ciphertext that is not a whole number of
		// blocks throws IllegalBlockSizeException, and a wrong key or IV usually throws
		// BadPaddingException.
		return dcipher.doFinal(FormatConverter.hexStringToBytes(hexString));
	}
	
	/**
	 * Decrypt encrypted byte array with static key and static IV
	 * @param data byte array of encrypted data
	 * @return byte array of decrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] decrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		Cipher dcipher = Cipher.getInstance(cryptoOption);
		dcipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparam);
		
		return dcipher.doFinal(data);
	}
	
	/**
	 * Decrypt encrypted byte array with static key and the given IV
	 * @param data byte array of encrypted data
	 * @param iv initiating vector
	 * @return byte array of decrypted data
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 */
	public static byte[] decrypt(byte[] data, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		if(CryptoConfiguration.getStaticKey() == null || iv == null){
			throw new NullPointerException("Static key had not been set or IV is null.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		// Must be the same IV that was used to encrypt this data, or the output is wrong or
		// padding fails.
		IvParameterSpec ivparam = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key, cryptoOption);
		Cipher dcipher = Cipher.getInstance(cryptoOption);
		dcipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparam);
		
		return dcipher.doFinal(data);
	}
	
	/**
	 * Encrypt a file  <code><code><strong>AES/CBC/PKCS5Padding</strong></code><br />
	 * <b>Encrypt with static key and static IV.</b><br/>
	 * </code><br />
	 * @param srcPath path of file to be encrypted
	 * @param encPath path of resulted file
	 * @throws IOException input / output exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws BadPaddingException bad padding exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws InvalidKeyException invalid key exception
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 */
	public static void encryptFile(String srcPath, String encPath) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		// get source and destination files
		File srcFile = new File(srcPath);
		// Made absolute so getParentFile below is not null when a bare file name is given.
		File encFile = new File(encPath).getAbsoluteFile();
		// validate source file
		if(!srcFile.exists()) throw new FileNotFoundException(srcFile.getAbsolutePath() + " is not found");
		if(!srcFile.canRead()) throw new IllegalStateException(srcFile.getAbsolutePath() + " cannot be read");
		
		// Only an existing read-only target is rejected; a missing one passes and is created when
		// the output stream opens.
		if(!encFile.canWrite() && encFile.exists()) throw new IllegalStateException(encFile.getAbsolutePath() + " cannot be written");		
		if(!encFile.getParentFile().exists()){
			// The result of mkdirs is not checked; if it fails, opening the output stream throws
			// FileNotFoundException.
			encFile.getParentFile().mkdirs();
		}
		// setting AES encryption
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		// The file methods always use this fixed transformation and ignore setOption, so
		// encryptFile and decryptFile stay matched whatever option is set.
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
		Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparam);
		// start processing
		processFile(ecipher, srcFile, encFile);
	}
	
	/**
	 * Decrypt an encrypted <code><code><strong>AES/CBC/PKCS5Padding</strong></code><br />
	 * <b>Decrypt with static key and static IV.</b><br/></code><br />
	 * @param encPath path of file to be decrypted
	 * @param plainPath path of resulted file
	 * @throws InvalidKeyException invalid key exception
	 * @throws NoSuchAlgorithmException no such algorithm exception
	 * @throws NoSuchPaddingException no such padding exception
	 * @throws UnsupportedEncodingException unsupported encoding exception
	 * @throws IllegalBlockSizeException illegal block exception
	 * @throws BadPaddingException bad padding exception
	 * @throws InvalidAlgorithmParameterException invalid algorithm exception
	 * @throws IOException
	 */
	public static void decryptFile(String encPath, String plainPath) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, IOException {
		// get source and destination files
		File srcFile = new File(encPath);
		File decFile = new File(plainPath).getAbsoluteFile();
		// validate source file
		if(!srcFile.exists()) throw new FileNotFoundException(srcFile.getAbsolutePath() + " is not found");
		if(!srcFile.canRead()) throw new IllegalStateException(srcFile.getAbsolutePath() + " cannot be read");
		
		if(!decFile.canWrite() && decFile.exists()) throw new IllegalStateException(decFile.getAbsolutePath() + " cannot be written");		
		if(!decFile.getParentFile().exists()){
			decFile.getParentFile().mkdirs();
		}
		if(CryptoConfiguration.getStaticKey() == null || CryptoConfiguration.getStaticInitVector() == null){
			throw new NullPointerException("Static key or IV had not been set.");
		}
		byte[] key = CryptoConfiguration.getStaticKey();
		// setting AES decryption
		IvParameterSpec ivparam = new IvParameterSpec(CryptoConfiguration.getStaticInitVector());
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
		Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparam);
		// start processing
		processFile(dcipher, srcFile, decFile);
	}

	/**
	 * Runs a file through the initialised cipher in BUFFER_SIZE pieces and writes the result.
	 */
	private static void processFile(Cipher cipher, File srcFile, File dstFile) throws IOException, IllegalBlockSizeException, BadPaddingException {
		// Opened before the try, so a failure here leaves nothing open; once open, the finally
		// block closes it.
		FileInputStream src = new FileInputStream(srcFile);
		FileOutputStream dst = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			dst = new FileOutputStream(dstFile);
			// Number of reads: 250000 bytes gives 250000/102400=2, so count is 3, two loop reads
			// plus a final one of 45200 bytes; under 102400 bytes gives 1 and the loop is skipped.
			int count = (int)(srcFile.length()/BUFFER_SIZE) < 1? 1 : (int)(srcFile.length()/BUFFER_SIZE)+1;
			int num = 0;
			byte[] buffer = new byte[BUFFER_SIZE]; // 100kb
			byte[] array;
			while(count > 1){
				num = src.read(buffer, 0, buffer.length);
				bo.write(buffer, 0, num);
				bo.flush();
				// update keeps back any partial block, and when decrypting also the last block for
				// padding; doFinal below emits them.
				array = cipher.update(bo.toByteArray());
				dst.write(array);
				dst.flush();
				// Cleared so the next chunk is not prefixed with the bytes already passed to the
				// cipher.
				bo.reset();
				count--;
			}
			// Takes whatever the loop left, up to one buffer.
			num = src.read(buffer, 0, buffer.length);
			// the last read returns -1 when the file is empty or a multiple of the buffer size
			if(num > 0){
				bo.write(buffer, 0, num);
			}
			bo.flush();
			// doFinal runs even with no bytes left so PKCS5 padding is added or removed; an empty
			// file still encrypts to one 16-byte block.
			array = cipher.doFinal(bo.toByteArray());
			dst.write(array);
			dst.flush();
		} finally {
			// release resources, also when reading, writing or the cipher fails
			bo.close();
			src.close();
			if(dst != null)
				dst.close();
		}
	}
}
