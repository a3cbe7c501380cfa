/*
 * Finds the channel by walking the package file from its end. It locates the zip end record and
 * takes the central directory offset from it. It checks the signing block footer just before that
 * offset, then scans the block's id-value pairs for the channel id and parses that value as JSON.
 * A missing or malformed step returns null, and any exception is logged and also gives null. All
 * multi-byte values are read little-endian, as the zip and signing block formats store them.
 */
package com.midatec.pujia8interface.walle;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the channel written into the app's own package: a JSON text ({"channel": ...}) stored under
 * the id 0x71777777 in the APK signing block, the block just before the zip central directory.
 * A package without one gives null.
 */
public class WalleChannelReader {
	private static final String TAG = "midatec_Walle";
	private static final int CHANNEL_BLOCK_ID = 0x71777777;
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

	public static String getChannel(Context context) {
		// sourceDir is the path of the installed package file; missing application info or a path
		// that is not a file gives null.
		String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
		if (apk == null || !new File(apk).isFile()) {
			return null;
		}
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			String json = readBlock(file, CHANNEL_BLOCK_ID);
			return json == null ? null : new JSONObject(json).optString("channel", null);
		} catch (Exception e) {
			Log.w(TAG, "no channel in " + apk + ": " + e);
			return null;
		}
	}

	private static String readBlock(RandomAccessFile file, int id) throws Exception {
		long length = file.length();
		// the end-of-central-directory record is 22 bytes plus a comment of at most 65535 bytes
		int tail = (int) Math.min(length, 22 + 65535);
		ByteBuffer end = read(file, length - tail, tail);
		int eocd = -1;
		// Scans backward from the last position a 22-byte record fits, so the record nearest the
		// end wins; a 100-byte tail is searched from index 78 down to 0.
		for (int i = tail - 22; i >= 0; i--) {
			if (end.getInt(i) == EOCD_SIGNATURE) {
				eocd = i;
				break;
			}
		}
		if (eocd < 0) {
			return null;
		}
		// Offset 16 of the end record holds the central directory's 4-byte start offset, read as
		// unsigned.
		long centralDirectory = end.getInt(eocd + 16) & 0xffffffffL;
		// Fewer than 32 bytes before the central directory cannot hold the block's leading 8-byte
		// size and its 24-byte footer.
		if (centralDirectory < 32) {
			return null;
		}
		// The footer, an 8-byte block size and the 16-byte magic, ends exactly where the central
		// directory starts.
		ByteBuffer footer = read(file, centralDirectory - 24, 24);
		byte[] magic = new byte[16];
		footer.position(8);
		footer.get(magic);
		if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, "US-ASCII"))) {
			return null;
		}
		// The size counts everything after the block's leading size field, so the pairs start
		// blockSize bytes before the central directory and span blockSize minus the 24-byte
		// footer. With the directory at 10000 and size 1000, 976 bytes are read from 9000.
		long blockSize = footer.getLong(0);
		long pairsStart = centralDirectory - blockSize;
		if (blockSize < 24 || pairsStart < 0) {
			return null;
		}
		ByteBuffer pairs = read(file, pairsStart, (int) (blockSize - 24));
		while (pairs.remaining() >= 12) {
			// Each pair is an 8-byte length covering the 4-byte id plus the value, then the id,
			// then the value.
			long pairLength = pairs.getLong();
			int pairId = pairs.getInt();
			int valueLength = (int) (pairLength - 4);
			// A length smaller than the id, or one reaching past the block's end, stops the scan
			// with null.
			if (valueLength < 0 || valueLength > pairs.remaining()) {
				return null;
			}
			if (pairId == id) {
				byte[] value = new byte[valueLength];
				pairs.get(value);
				return new String(value, "UTF-8");
			}
			// Skips the value of a pair with another id.
			pairs.position(pairs.position() + valueLength);
		}
		return null;
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
		byte[] bytes = new byte[size];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
