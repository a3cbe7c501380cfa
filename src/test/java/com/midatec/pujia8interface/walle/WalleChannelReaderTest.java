/*
 * Checks that WalleChannelReader reads a channel name from a signing block inserted into a
 * hand-built zip. apk() writes the file, and channelOf() points the application's sourceDir at it
 * before asking the reader. Two entries, no channel entry, no signing block and a missing file
 * cover the cases.
 */
package com.midatec.pujia8interface.walle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalleChannelReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheChannelFromTheSigningBlockOfTheAppsPackage() throws Exception {
		// With two entries, the reader must pick the one carrying the channel id and ignore the
		// other entry's channel JSON.
		assertEquals("huawei", channelOf(apk(new int[] { 0x7109871a, 0x71777777 },
				"{\"channel\":\"huawei\",\"extraInfo\":{}}")));
		// a signing block without the channel entry, a plain zip, and no file at all give null
		assertNull(channelOf(apk(new int[] { 0x7109871a }, null)));
		assertNull(channelOf(apk(new int[0], null)));
		assertNull(channelOf(new File(folder.getRoot(), "missing.apk")));
	}

	private static String channelOf(File apk) {
		Application app = RuntimeEnvironment.getApplication();
		// The reader is given only the application, so the path is set where the application
		// reports its source file.
		app.getApplicationInfo().sourceDir = apk.getPath();
		return WalleChannelReader.getChannel(app);
	}

	/**
	 * A zip whose signing block (none when ids is empty) holds one entry per id: the channel entry
	 * holds the text, any other a channel JSON that must not be read.
	 */
	private File apk(int[] ids, String text) throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			// One small entry is enough to get a valid zip with a central directory and an end
			// record.
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] { 1, 2, 3 });
			zip.closeEntry();
		}
		byte[] zip = zipped.toByteArray();
		File file = folder.newFile();
		if (ids.length == 0) {
			// With no ids the plain zip is written as is, with no signing block.
			Files.write(file.toPath(), zip);
			return file;
		}
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		for (int id : ids) {
			byte[] value = (id == 0x71777777 ? text : "{\"channel\":\"other\"}").getBytes(StandardCharsets.UTF_8);
			// Each entry is an 8-byte little-endian length covering the id and value, then the
			// 4-byte id, then the value; the 19-byte other JSON gives length 23 and takes 31
			// bytes.
			entries.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(4 + value.length).putInt(id).array());
			entries.write(value);
		}
		int pairs = entries.size();
		// Layout is an 8-byte size, the entries, the same size again and 16 magic bytes, so
		// capacity is pairs + 32 and the size, which leaves out the first size field, is pairs +
		// 24; one 31-byte entry gives 63 and 55.
		ByteBuffer block = ByteBuffer.allocate(pairs + 32).order(ByteOrder.LITTLE_ENDIAN);
		block.putLong(pairs + 24).put(entries.toByteArray());
		block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
		// With no zip comment the end-of-central-directory record is the last 22 bytes, and offset
		// 16 inside it holds where the central directory starts.
		int eocd = zip.length - 22; // no zip comment
		int centralDirectory = in.getInt(eocd + 16);
		// in wraps zip, so this writes the moved offset into zip itself; the block sits just
		// before the central directory, which therefore moves by the block's length.
		in.putInt(eocd + 16, centralDirectory + block.capacity());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the local entries, then the block, then the central directory and the patched end
		// record.
		out.write(zip, 0, centralDirectory);
		out.write(block.array());
		out.write(zip, centralDirectory, zip.length - centralDirectory);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}
}
