/*
 * Exercises the Cryptography helpers against a fixed 16-byte key and IV that CryptoConfiguration
 * holds as shared static state. Each test starts from the values set in setKeys. The tests then
 * check digests, AES round trips over byte arrays, hex strings and files, device-bound key
 * generation, and the errors raised once the key or IV is cleared. Tests that overwrite or null
 * the static key or IV rely on setKeys running again before the next test.
 */
package lib.pn.android.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.pn.android.core.util.FormatConverter;

@RunWith(RobolectricTestRunner.class)
public class CryptographyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs before every test because generateKeyIsBoundToTheDevice and missingKeyOrIvIsRefused
	 * replace or null the shared key and IV.
	 */
	@Before
	public void setKeys() {
		CryptoConfiguration.setStaticKey("0123456789abcdef".getBytes());
		CryptoConfiguration.setStaticInitVector("fedcba9876543210".getBytes());
	}

	@Test
	public void digestsMatchPublishedValues() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.getMessageDigest("abc", Cryptography.MD5));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Cryptography.getMessageDigest("abc", Cryptography.SHA1));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Cryptography.getMessageDigest("abc", Cryptography.SHA256));
		// A selector other than the named constants, here 7, must raise NoSuchAlgorithmException
		// rather than fall back to some default.
		assertThrows(NoSuchAlgorithmException.class, () -> Cryptography.getMessageDigest("abc", 7));
	}

	@Test
	public void aesRoundTrips() throws Exception {
		byte[] cipher = Cryptography.encrypt("secret text");
		assertEquals("secret text", new String(Cryptography.decrypt(cipher), "UTF-8"));
		// decrypt also accepts the ciphertext as a hex string, so the bytesToHexString form must
		// give back the same plaintext.
		assertEquals("secret text", new String(Cryptography.decrypt(FormatConverter.bytesToHexString(cipher)), "UTF-8"));

		byte[] data = {0, 1, 2, (byte) 0xff, 42};
		assertArrayEquals(data, Cryptography.decrypt(Cryptography.encrypt(data)));
		byte[] iv = "abcdefghijklmnop".getBytes();
		byte[] withIv = Cryptography.encrypt(data, iv);
		// Encrypting with an explicit IV must differ from the static-IV result, which shows the IV
		// argument is used; decrypting then needs that same IV.
		assertNotEquals(FormatConverter.bytesToHexString(withIv), FormatConverter.bytesToHexString(Cryptography.encrypt(data)));
		assertArrayEquals(data, Cryptography.decrypt(withIv, iv));
	}

	@Test
	public void fileRoundTripOverSeveralChunks() throws Exception {
		// 250 KiB plus 17 bytes, so the data spans several chunks and ends in a partial block;
		// seed 1 keeps the content the same on every run.
		byte[] data = new byte[250 * 1024 + 17];
		new Random(1).nextBytes(data);
		File plain = tmp.newFile("plain.bin");
		Files.write(plain.toPath(), data);
		// The out directory is not created here, so encryptFile must write the file without it
		// existing beforehand.
		File enc = new File(tmp.getRoot(), "out/enc.bin");
		File dec = new File(tmp.getRoot(), "dec.bin");

		Cryptography.encryptFile(plain.getPath(), enc.getPath());
		Cryptography.decryptFile(enc.getPath(), dec.getPath());

		// Padding fills up to the next whole block: 256017 bytes round down to 256016, and one
		// more 16-byte block gives 256032.
		assertEquals(data.length / 16 * 16 + 16, enc.length());
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
	}

	@Test
	public void generateKeyIsBoundToTheDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		// Passing true also makes the derived key the static key, as the getStaticKey check shows;
		// passing false only returns it.
		String key = Cryptography.generateKey(context, true);

		// 64 hex characters, so the derived key is 32 bytes.
		assertEquals(64, key.length());
		assertEquals(key, Cryptography.generateKey(context, false));
		assertArrayEquals(FormatConverter.hexStringToBytes(key), CryptoConfiguration.getStaticKey());
		shadowOf(tm).setDeviceId("356938035643810");
		assertNotEquals(key, Cryptography.generateKey(context, false));
	}

	@Test
	public void missingKeyOrIvIsRefused() {
		byte[] data = {1, 2, 3};
		assertThrows(NullPointerException.class, () -> Cryptography.encrypt(data, null));
		// The IV is cleared before the key so the next two checks fail on the IV alone; the last
		// check passes an explicit IV, so it fails only because the key is now null.
		CryptoConfiguration.setStaticInitVector(null);
		assertThrows(NullPointerException.class, () -> Cryptography.encrypt(data));
		assertThrows(NullPointerException.class, () -> Cryptography.decrypt("00"));
		CryptoConfiguration.setStaticKey(null);
		assertThrows(NullPointerException.class, () -> Cryptography.decrypt(data, data));
	}
}
