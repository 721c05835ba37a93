package lib.pn.android.core.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lib.pn.android.core.security.Cryptography;

/**
 * Static helpers for reading and writing whole files, with optional encryption through
 * Cryptography. Storage rules depend on whether a path is external, cache or internal.
 */
public class FileManager {

	private static final String SD_UNMOUNTED_MSG = "SD card is unmounted";
	private static final String SD_READ_ONLY_MSG = "SD card is in READ_ONLY mode";
	private static final int BUFFER_SIZE = 1024;
	private static final String WRITE_PERMISSION_DENIED = "Write permission denied. Please add \"WRITE_EXTERNAL_STORAGE\" permission in AndroidManifest.xml";

	/**
	 * Private constructor: the class holds only static methods and is not instantiated.
	 */
	private FileManager() {
	}

	/**
	 * Read data, encrypted by {@link #writeString(Context, String, String, boolean)}
	 * , from SD card or cache storage, depending on the given path type.
	 * <p>
	 * Privilege requirement per data directory
	 * <ol>
	 * <li>external storage : android.permission.READ_EXTERNAL_STORAGE</li>
	 * <li>cache storage : none
	 * </ol>
	 * 
	 * @param filePath
	 * @param pathType
	 * @param decryptFlag
	 *            flag to decrypt the file
	 * @return result text
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 */
	@Deprecated
	public static String readString(String filePath, int pathType,
			boolean decryptFlag) throws IOException, FileNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {

		byte[] data = null;

		File file = new File(filePath);
		// The existence check comes first, so a missing file reports FileNotFoundException even
		// when the card is unmounted.
		if (!file.exists()) {
			throw new FileNotFoundException(filePath + " is not found");
		}

		// External reads require the card to be in the MEDIA_MOUNTED state; any other state is
		// reported as IOException.
		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				data = _readBytes(file);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else if (pathType == FileUtil.STORAGE_CACHE) {
			data = _readBytes(file);
		}

		// The bytes are decrypted before UTF-8 decoding, matching writeString, which encodes to
		// UTF-8 and then encrypts.
		return new String((decryptFlag) ? Cryptography
				.decrypt(data) : data,
				"UTF-8");
	}

	/**
	 * Read data, encrypted by {@link #writeString(Context, String, String, boolean)}
	 * , from internal storage or SD card, depending on path of file.
	 * 
	 * @param context
	 * @param filePath
	 * @param decryptFlag
	 *            flag to decrypt the file
	 * @return result text
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static String readString(Context context, String filePath,
			boolean decryptFlag) throws IOException, FileNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {

		File file = new File(filePath);
		// The storage type is derived from the path, checked against the external, cache and files
		// roots in that order.
		int pathType = FileUtil.determinePathType(context, filePath);
		byte[] data = null;

		// The existence check runs before the mount check, so a missing path is reported as
		// FileNotFoundException first.
		if (!file.exists()) {
			throw new FileNotFoundException(filePath + " is not found");
		}

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				data = _readBytes(file);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else { // STORAGE_INTERNAL or STORAGE_CACHE
			data = _readBytes(file);
		}

		// Decryption must come before decoding, because ciphertext is not valid UTF-8 text.
		return new String((decryptFlag) ? Cryptography
				.decrypt(data) : data,
				"UTF-8");
	}

	/**
	 * Write data to SD card or cache storage, depending on the given path
	 * type.
	 * 
	 * @param filePath
	 * @param content
	 * @param pathType
	 * @param encrypt_flag
	 *            flag to encrypt a content of the file
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	@Deprecated
	public static void writeString(String filePath, String content, int pathType,
			boolean encrypt_flag) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		File file = new File(filePath);
		// The order is encode to UTF-8, then optionally encrypt, then write. Readers must undo
		// these steps in reverse.
		byte[] tdata = content.getBytes("UTF-8");
		tdata = (encrypt_flag) ? Cryptography.encrypt(tdata) : tdata;

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
					throw new IOException(SD_READ_ONLY_MSG);
				}
				_writeBytes(file, tdata);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else if (pathType == FileUtil.STORAGE_CACHE) {
			_writeBytes(file, tdata);
		}
	}

	/**
	 * Write data to internal storage or SD card, depending on path of
	 * file. Privilege for external storage is
	 * "android.permission.WRITE_EXTERNAL_STORAGE".
	 * 
	 * @param context
	 * @param filePath
	 * @param content
	 * @param encryptFlag
	 *            flag to encrypt a content of the file
	 * @throws SecurityException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static void writeString(Context context, String filePath,
			String content, boolean encryptFlag) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		File file = new File(filePath);
		byte[] tdata = content.getBytes("UTF-8");
		// The storage type is derived from the path prefix rather than passed in by the caller.
		int pathType = FileUtil.determinePathType(context, filePath);
		// Encryption happens before any storage checks, so a crypto exception is thrown even when
		// the write would later be refused.
		tdata = (encryptFlag) ? Cryptography.encrypt(tdata) : tdata;

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			// The write permission is checked through PackageManager before touching external
			// storage; a denial surfaces as SecurityException.
			if (context.getPackageManager().checkPermission(
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())
						|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
								.getExternalStorageState())) {
					if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
						throw new IOException(SD_READ_ONLY_MSG);
					}
					_writeBytes(file, tdata);
				} else
					throw new IOException(SD_UNMOUNTED_MSG);
			} else {
				throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
		} else { // STORAGE_INTERNAL or STORAGE_CACHE
			_writeBytes(file, tdata);
		}

	}

	/**
	 * Read data file from SD card or cache storage, depending on the given
	 * path type.
	 * <p>
	 * Privilege requirement per data directory
	 * <ol>
	 * <li>external storage : android.permission.READ_EXTERNAL_STORAGE</li>
	 * <li>cache storage : none
	 * </ol>
	 * 
	 * @param filePath
	 * @param pathType
	 * @param decryptFlag
	 *            flag to decrypt a content of the file
	 * @return data
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	@Deprecated
	public static byte[] readBytes(String filePath, int pathType,
			boolean decryptFlag) throws IOException, FileNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		File file = new File(filePath);
		byte[] data = null;

		if (!file.exists()) {
			throw new FileNotFoundException(filePath + " is not found");
		}

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				data = _readBytes(file);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else if (pathType == FileUtil.STORAGE_CACHE) {
			data = _readBytes(file);
		}

		// Decryption, when requested, applies to the whole file content read in a single pass.
		return (decryptFlag) ? Cryptography.decrypt(data) : data;
	}

	/**
	 * Read data file from internal storage or SD card, depending on path
	 * of file.
	 * 
	 * @param context
	 * @param filePath
	 * @param decryptFlag
	 *            flag to decrypt a content of the file
	 * @return data
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static byte[] readBytes(Context context, String filePath,
			boolean decryptFlag) throws IOException, FileNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		File file = new File(filePath);
		byte[] data = null;
		int pathType = FileUtil.determinePathType(context, filePath);

		if (!file.exists()) {
			throw new FileNotFoundException(filePath + " is not found");
		}

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				data = _readBytes(file);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else { // STORAGE_INTERNAL or STORAGE_CACHE
			data = _readBytes(file);
		}

		// Returns the raw bytes, or their decryption when decryptFlag is set.
		return (decryptFlag) ? Cryptography.decrypt(data) : data;
	}

	/**
	 * Write data file to SD card or cache storage, depending on the given
	 * path type.
	 * <p>
	 * Privilege requirement per data directory
	 * <ol>
	 * <li>external storage : android.permission.WRITE_EXTERNAL_STORAGE</li>
	 * <li>cache storage : none
	 * </ol>
	 * 
	 * @param filePath
	 * @param data
	 * @param pathType
	 * @param encrypt_flag
	 *            flag to encrypt a content of the file
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	@Deprecated
	public static void writeBytes(String filePath, byte[] data, int pathType,
			boolean encrypt_flag) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		File file = new File(filePath);
		// The data is encrypted up front, so the stored length can differ from data.length.
		byte[] tdata = (encrypt_flag) ? Cryptography.encrypt(data) : data;

		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
					throw new IOException(SD_READ_ONLY_MSG);
				}
				_writeBytes(file, tdata);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		} else if (pathType == FileUtil.STORAGE_CACHE) {
			_writeBytes(file, tdata);
		}
	}

	/**
	 * Write data file to internal storage or SD card, depending on path
	 * of file. Privilege for external storage is
	 * "android.permission.WRITE_EXTERNAL_STORAGE".
	 * 
	 * @param context
	 * @param filePath
	 * @param data
	 * @param encryptFlag
	 *            flag to encrypt a content of the file
	 * @throws SecurityException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static void writeBytes(Context context, String filePath,
			byte[] data, boolean encryptFlag) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		File file = new File(filePath);
		// Encryption precedes path classification and all storage checks.
		byte[] tdata = (encryptFlag) ? Cryptography.encrypt(data) : data;
		int pathType = FileUtil.determinePathType(context, filePath);

		// External targets need the WRITE_EXTERNAL_STORAGE permission and a mounted card; all
		// other path types are written directly.
		if (pathType == FileUtil.STORAGE_EXTERNAL) {
			if (context.getPackageManager().checkPermission(
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())
						|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
								.getExternalStorageState())) {
					if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
						throw new IOException(SD_READ_ONLY_MSG);
					}
					_writeBytes(file, tdata);
				} else
					throw new IOException(SD_UNMOUNTED_MSG);
			} else {
				throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
		} else { // STORAGE_INTERNAL or STORAGE_CACHE
			_writeBytes(file, tdata);
		}
	}

	/**
	 * Copy a file items from sourth path to another path, specified in two
	 * parameters where the items can be resided in both external and internal
	 * storages.
	 * 
	 * @param context
	 * @param srcPath
	 * @param destPath
	 * @return true when the copy has finished
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static synchronized boolean copyFile(Context context,
			String srcPath, String destPath)
			throws FileNotFoundException, IOException, IllegalStateException {

		// External-storage checks run if either end lies on external storage. The write permission
		// is only required when the destination is external; a source on external storage only
		// needs the card to be mounted, read-only or not.
		if ((FileUtil.determinePathType(context, srcPath) == FileUtil.STORAGE_EXTERNAL)
				|| (FileUtil.determinePathType(context, destPath) == FileUtil.STORAGE_EXTERNAL)) {
			if (FileUtil.determinePathType(context, destPath) == FileUtil.STORAGE_EXTERNAL) {
				if (context
						.getPackageManager()
						.checkPermission(
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
								context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				} else
					throw new SecurityException(WRITE_PERMISSION_DENIED);
			}

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())
						&& FileUtil.determinePathType(context, destPath) == FileUtil.STORAGE_EXTERNAL)
					throw new IOException(SD_READ_ONLY_MSG);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		}

		File srcFile = new File(srcPath);
		File destFile = new File(destPath).getAbsoluteFile();

		if (!srcFile.exists())
			throw new FileNotFoundException(srcFile.getAbsolutePath()
					+ " is not found");
		if (!srcFile.canRead())
			throw new IllegalStateException(srcFile.getAbsolutePath()
					+ " cannot be read");
		// An existing destination must be writable. A missing one passes, because canWrite is
		// false for absent files.
		if (!destFile.canWrite() && destFile.exists())
			throw new IllegalStateException(destFile.getAbsolutePath()
					+ " cannot be written");
		// Creates missing parent folders before opening the output stream, so a fresh destination
		// directory tree does not fail with FileNotFoundException. The result of mkdirs is not
		// checked here.
		if (!destFile.getParentFile().exists())
			destFile.getParentFile().mkdirs();

		FileInputStream src = null;
		FileOutputStream dst = null;

		try {
			src = new FileInputStream(srcFile);
			dst = new FileOutputStream(destFile);

			// Copies the whole source by channel transfers starting at offset 0, with the length
			// taken from the source size at this moment; a transfer may move fewer bytes, so it
			// goes on from where the last one ended. The destination was opened by
			// FileOutputStream, which truncates any existing content first.
			long size = src.getChannel().size();
			long position = 0;
			long count;
			while (position < size && (count = src.getChannel().transferTo(position,
					size - position, dst.getChannel())) > 0)
				position += count;
		} finally {
			if (src != null)
				src.close();
			if (dst != null)
				dst.close();
		}

		return true;
	}

	/**
	 * Copy data from a source stream to destination. Both streams are closed
	 * afterwards.
	 * 
	 * @param src
	 * @param dest
	 * @return true when the copy has finished
	 * @throws IOException
	 */
	public static synchronized boolean copyFile(InputStream src,
			OutputStream dest) throws IOException {
		// Uses a fixed 1024-byte buffer, so memory use stays constant whatever the stream length.
		byte[] buf = new byte[BUFFER_SIZE];

		int len;

		// Copies until read returns 0 or less. Both streams are closed here, so callers must not
		// reuse them.
		try {
			while ((len = src.read(buf)) > 0) {
				dest.write(buf, 0, len);
			}
		} finally {
			src.close();
			dest.close();
		}

		return true;
	}

	/**
	 * Copy the a file items from sourth path to another path, specified in two
	 * parameters. The items in sourth path can be resided in ASSEST while the
	 * destination can be resided in external and internal storages.
	 * 
	 * @param context
	 * @param srcPath
	 * @param destPath
	 * @return true when the copy has finished
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static synchronized boolean copyFileFromAsset(Context context,
			String srcPath, String destPath) throws FileNotFoundException,
			IOException, IllegalStateException {

		// Only the destination is checked here, because assets are bundled with the application
		// and need no permission or mount state.
		if (FileUtil.determinePathType(context, destPath) == FileUtil.STORAGE_EXTERNAL) {
			if (context
					.getPackageManager()
					.checkPermission(
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			} else
				throw new SecurityException(WRITE_PERMISSION_DENIED);

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
							.getExternalStorageState())) {
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState()))
					throw new IOException(SD_READ_ONLY_MSG);
			} else
				throw new IOException(SD_UNMOUNTED_MSG);
		}

		// Asset paths are relative to the assets root, not file system paths.
		InputStream src = context.getAssets().open(srcPath);

		File destFile = new File(destPath).getAbsoluteFile();

		if (src == null)
			throw new FileNotFoundException(srcPath
					+ " cannot be found in ASSET.");
		// An existing destination must be writable; a missing one is allowed and will be created.
		if (!destFile.canWrite() && destFile.exists()) {
			src.close();
			throw new IllegalStateException(destFile.getAbsolutePath()
					+ " cannot be written");
		}
		if (!destFile.getParentFile().exists())
			destFile.getParentFile().mkdirs();

		FileOutputStream dest = null;
		try {
			dest = new FileOutputStream(destFile);
		} finally {
			if (dest == null)
				src.close();
		}

		// Delegates the copy to the stream overload, which closes both src and dest.
		return copyFile(src, dest);
	}

	static byte[] _readBytes(File file) throws IOException {
		FileInputStream fin = new FileInputStream(file);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte data[] = new byte[BUFFER_SIZE];
		int count;

		// Reads in 1024-byte chunks until end of stream. For example, a 2500-byte file takes three
		// reads of 1024, 1024 and 452 bytes. An empty file gives a zero-length array.
		try {
			while ((count = fin.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, count);
			}
			buffer.flush();
		} finally {
			fin.close();
		}
		return buffer.toByteArray();
	}

	private static void _writeBytes(File file, byte[] data) throws IOException {
		// a bare file name has a parent folder only once it is made absolute
		file = file.getAbsoluteFile();

		// Parent folders and the file itself are created only when the file is absent. Failure of
		// either step is reported as IOException rather than left to the stream constructor.
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs())
					throw new IOException("Cannot create folder on "
							+ file.getParentFile().getAbsolutePath());
			}
			if (!file.createNewFile()) {
				throw new IOException(" Cannot create "
						+ file.getAbsolutePath());
			}
		}

		// Opening without append truncates, so the file always ends up holding exactly the given
		// bytes.
		FileOutputStream fileOutput = new FileOutputStream(file);
		try {
			fileOutput.write(data);
		} finally {
			fileOutput.close();
		}
	}

}
