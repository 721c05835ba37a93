/*
 * Builds zip archives from a file, a directory tree or a list of files, and extracts an archive
 * into a directory. When FileUtil classifies the destination path as external storage, zip and
 * unzip first require the storage to be mounted writable and the write permission to be granted;
 * zipMultipleFile makes no such check. _zip recurses through directories and names each entry by
 * its path below the starting directory. unzip checks each entry's resolved path against the
 * target directory before writing it.
 */
package lib.pn.android.core.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class can compress(zip) file and extract file.<p>
 * <b>Writing to the SD card requires "WRITE_EXTERNAL_STORAGE" permission...</b>
 * 
 */
public class FileCompressor {
	private static final String SD_UNMOUNTED_MSG = "SD card is unmounted";
	private static final String SD_READ_ONLY_MSG = "SD card is in READ_ONLY mode";
	/**
	 * Copy buffer size in bytes for zipping; extraction reads one byte at a time instead.
	 */
	private static final int BUFFER = 2048;

	private static final String WRITE_PERMISSION_DENIED = "Write permission denied. Please add \"WRITE_EXTERNAL_STORAGE\" permission in AndroidManifest.xml";

	private FileCompressor() {
		// can not create this class
	}

	/**
	 * zipping a specific directory or file
	 * @param context 
	 * @param filePath : path of directory or file to compress
	 * @param zippedFilePath : path of zipped file 
	 */
	public static void zip(Context context, String filePath, String zippedFilePath) 
			throws IOException, FileNotFoundException {
		// Empty prefix, so entries start at the children of filePath rather than under the
		// directory's own name.
		String root = "";

		int loc = FileUtil.determinePathType(context, zippedFilePath);
		if(loc == FileUtil.STORAGE_EXTERNAL) {
			// An unmounted card fails first, then a read-only one, and only a writable card
			// reaches the permission check.
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
				throw new IOException(SD_UNMOUNTED_MSG);
			if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
				throw new IOException(SD_READ_ONLY_MSG);
			else {
				PackageManager pm = context.getPackageManager();
				if(pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_DENIED)
					throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
		}

		File file = new File(filePath);
		if(!file.exists())
			throw new FileNotFoundException(filePath + " is not found");

		// The finally closes the archive even when _zip throws partway.
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zippedFilePath));
		try {
			_zip(zipStream, file, root);
		} finally {
			zipStream.close();
		}
	}

	/**
	 * parents is the entry prefix for this level and ends with "/" once it is nonempty. Zipping a
	 * directory photos that holds a.jpg and sub/b.jpg gives entries "a.jpg", "sub/" and
	 * "sub/b.jpg"; a single file gives one entry with just its name.
	 */
	private static void _zip(ZipOutputStream zipStream, File file, String parents) throws IOException, ZipException {
		File[] files = null;

		if(file.isDirectory()) {
			files = file.listFiles();
		}
		else {
			files = new File[1];
			files[0] = file;
		}

		for(File f : files) {
			// Any unreadable file or directory aborts the whole archive with an IOException rather
			// than being skipped.
			if(f.canRead()) {
				if(!f.isDirectory()) {
					byte[] buffer = new byte[BUFFER];
					int bytesRead;
					FileInputStream fin = new FileInputStream(f);
					try {
						zipStream.putNextEntry(new ZipEntry(parents + f.getName()));
						while((bytesRead = fin.read(buffer)) > 0) {
							zipStream.write(buffer, 0, bytesRead);
						}
						zipStream.closeEntry();
					} finally {
						fin.close();
					}
				}
				else {
					// Directory entries end with "/" so they read back as directories, and an
					// empty directory still appears in the archive.
					zipStream.putNextEntry(new ZipEntry(parents + f.getName() + "/"));
					_zip(zipStream, f, parents + f.getName() + "/");
				}
			}
			else {
				throw new IOException("Cannot read " + f.getAbsolutePath());
			}
		}
	}


	/**
	 * zipping multiple files
	 * @param fileList : list of files to compress
	 * @param zippedFilePath
	 */
	public static void zipMultipleFile(String[] fileList, String zippedFilePath) 
			throws IOException, ZipException, FileNotFoundException {
		// Every entry is the bare file name. Two paths ending in the same name collide, and
		// ZipOutputStream rejects the second with a ZipException.
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zippedFilePath));

		for(String fileName : fileList) {
			File f = new File(fileName);
			// Only existing, readable plain files are accepted. A directory in the list is
			// refused, and each failure closes the archive before throwing.
			if(!f.isDirectory()) {
				if(f.exists()) {
					if(f.canRead()) {
						byte[] buffer = new byte[BUFFER];
						int bytesRead;

						FileInputStream fin = new FileInputStream(f);

						try {
							zipStream.putNextEntry(new ZipEntry(f.getName()));
							while((bytesRead = fin.read(buffer)) > 0) {
								zipStream.write(buffer, 0, bytesRead);
							}
							zipStream.closeEntry();
						} catch(IOException e) {
							zipStream.close();
							throw e;
						} finally {
							fin.close();
						}
					}
					else {
						zipStream.close();
						throw new IOException("Cannot read " + f.getAbsolutePath());
					}
				}
				else {
					zipStream.close();
					throw new FileNotFoundException(f.getAbsolutePath() + "is not exists");
				}
			}
			else {
				zipStream.close();
				throw new IOException("Cannot zip folder in zipMultipleFile");
			}
		}

		zipStream.close();
	}

	/**
	 * Extracting zipped file
	 * @param context 
	 * @param zippedFilePath : path of zipped file
	 * @param extractedPath : path of extracted directory
	 */
	public static void unzip(Context context, String zippedFilePath, String extractedPath)
			throws IOException, FileNotFoundException {
		int loc = FileUtil.determinePathType(context, extractedPath);
		if(loc == FileUtil.STORAGE_EXTERNAL) {
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
				throw new IOException(SD_UNMOUNTED_MSG);
			if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
				throw new IOException(SD_READ_ONLY_MSG);
			else {
				PackageManager pm = context.getPackageManager();
				if(pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_DENIED)
					throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
		}

		File file = new File(zippedFilePath);
		if(!file.exists())
			throw new FileNotFoundException(file.getAbsolutePath() + " is not found");

		// The archive must be a plain file whose name ends in ".zip" in any letter case.
		if(!file.isDirectory() && isZipFile(file.getName())) {
			FileInputStream fin = new FileInputStream(zippedFilePath);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			// Compared in canonical form so that ".." and symbolic links are resolved before the
			// containment check.
			String targetDir = new File(extractedPath).getCanonicalPath();

			try {
				while ((ze = zin.getNextEntry()) != null) {
					File f = new File(extractedPath, ze.getName());
					// reject entries that would be written outside the target directory
					String entryPath = f.getCanonicalPath();
					// The trailing separator keeps a sibling such as /data/out2 from passing as
					// inside /data/out. An entry "../x" resolves outside the target and aborts the
					// extraction.
					if(!entryPath.equals(targetDir) && !entryPath.startsWith(targetDir + File.separator)) {
						zin.close();
						throw new IOException("Invalid zip entry " + ze.getName());
					}
					if(ze.isDirectory()) {
						f.mkdirs();
						continue;
					}
					else {
						// Parent directories are created because an archive need not list a
						// directory entry before the files in it.
						if(!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
						f.createNewFile();
					}

					FileOutputStream fout = new FileOutputStream(f);
					try {
						// Copies the current entry byte by byte until read returns -1 at the end
						// of that entry.
						for (int c = zin.read(); c != -1; c = zin.read()) {
							fout.write(c);
						}

						zin.closeEntry();
					} finally {
						fout.close();
					}
				}
			} finally {
				zin.close();
			}
		}
		else {
			throw new FileNotFoundException(file.getAbsolutePath() + " is not a zip file");
		}
	}

	/**
	 * Checks the text after the last dot, so "backup.ZIP" passes and "backup.zip.bak" fails. A
	 * name with no dot is judged as a whole, and an empty name returns false.
	 */
	private static boolean isZipFile(String fileName) {
		if(!fileName.equalsIgnoreCase("")) {
			String[] slist = fileName.split("\\.");
			return slist[slist.length - 1].equalsIgnoreCase("zip");
		}

		return false;
	}
}
