/*
 * Decrypts a text-encoded meta config with an RSA public key read from the lowest channel bits of
 * an image that the subclass supplies through openPayloadStream. decrypt turns the input string
 * into bytes, extracts the key text from the image and decodes it as an X.509 RSA key. It then
 * decrypts the bytes block by block with RSA/ECB/PKCS1Padding. columnIndex and rowIndex form a
 * pixel cursor that is reset at the start of each extraction, so one instance must not run two
 * extractions at once. Failures end in an empty string or null rather than an exception reaching
 * the caller.
 */
package com.syvitia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * IGGMetaConfigDecryptor is an abstract class for reading the public key hidden in the resource image and then
 * decrypting the data with it.
 *
 */
public abstract class IGGMetaConfigDecryptor {

	private static final String TAG = "IGGMetaConfigParser";
	/**
	 * Supplies the encoded image; it is opened once for each decrypt call.
	 */
	protected abstract InputStream openPayloadStream();

	/**
	 * Pixel cursor shared by extractPayloadFromImage and advancePixelCursor. It moves left to
	 * right and wraps to the next row.
	 */
	private int columnIndex;
	private int rowIndex;

	public IGGMetaConfigDecryptor(Context context) {
	}

	/**
	 * decrypt
	 * Decrypt the meta config with the public key read from the image.
	 *
	 * @param metaData encoded and encrypted meta config
	 * @return the decrypted text, or an empty string on failure
	 */
	public String decrypt(String metaData) {
		return decryptMetaConfig(metaData);
	}

	/**
	 * Returns "" when any step throws, and null when no key could be built, because rsaDecrypt
	 * returns null in that case.
	 */
	private String decryptMetaConfig( String metaData) {
		String result = "";

		try {
			byte[] b = hexStringToBytes(metaData);

			RSAPublicKey publicKey = loadRsaPublicKey(extractPayloadFromImage());
			result = rsaDecrypt(b, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	// Reads the data hidden in the lowest bit of the red, blue and green channels of the image.
	private String extractPayloadFromImage() {
		String dataFromImage;
		columnIndex = 0;
		rowIndex = 0;

		try {
			InputStream inputStream = openPayloadStream();

			ByteArrayOutputStream readerOutputStream = new ByteArrayOutputStream();

			Bitmap image = BitmapFactory.decodeStream(inputStream);
			Bitmap imageWithAlpha = image.copy(Bitmap.Config.ARGB_8888, true);

			int colorData = 0;
			long numBytes = 0;

			// Reads a 64-step length header. Bits come from the red, blue and green channels in
			// turn, three per pixel, most significant first, and the cursor advances after each
			// green read. The 64 bits therefore span 21 full pixels plus the red channel of a
			// 22nd.
			for (int i = 0; i < 64; i++) {
				if (i % 3 == 0) {
					colorData = Color.red(imageWithAlpha.getPixel(columnIndex, rowIndex));
					colorData = colorData & 1;

					if (colorData == 1) {
						numBytes = numBytes | (1 << (63 - i));
					}
				} else if (i % 3 == 1) {
					colorData = Color.blue(imageWithAlpha.getPixel(columnIndex, rowIndex));
					colorData = colorData & 1;

					if (colorData == 1) {
						numBytes = numBytes | (1 << (63 - i));
					}
				} else {
					colorData = Color.green(imageWithAlpha.getPixel(columnIndex, rowIndex));
					colorData = colorData & 1;

					if (colorData == 1) {
						numBytes = numBytes | (1 << (63 - i));
					}
					// Move to the next column.
					advancePixelCursor(imageWithAlpha.getWidth());
				}
			}

			Log.v(TAG, "numBytes:" + numBytes);
			Log.v(TAG, "got number of bytes from overhead");
			// Skips the rest of the pixel whose red channel held the header's last bit, so the
			// payload starts at red on a fresh pixel.
			advancePixelCursor(imageWithAlpha.getWidth());

			int numCount = 0;

			// Each payload byte takes 8 bits, most significant first. numCount carries the red,
			// blue, green rotation across byte boundaries, so the first byte uses red, blue and
			// green of two pixels plus red and blue of a third, and the second byte starts at that
			// third pixel's green.
			for (int n = 0; n < numBytes; n++) {
				int result = 0;

				for (int b = 7; b >= 0; b--) {
					if (numCount % 3 == 0) {
						colorData = Color.red(imageWithAlpha.getPixel(columnIndex, rowIndex));
						colorData = colorData & 1;

						if (colorData == 1) {
							result = result | (1 << b);
						}
					}
					else if (numCount % 3 == 1) {
						colorData = Color.blue(imageWithAlpha.getPixel(columnIndex, rowIndex));
						colorData = colorData & 1;

						if (colorData == 1) {
							result = result | 1 << b;
						}
					}
					else {
						colorData = Color.green(imageWithAlpha.getPixel(columnIndex, rowIndex));
						colorData = colorData & 1;

						if (colorData == 1) {
							result = result | 1 << b;
						}
						advancePixelCursor(imageWithAlpha.getWidth());
					}

					numCount++;
				}

				readerOutputStream.write(result);
			}

			// Decoded with the platform default charset to give the key text that loadRsaPublicKey
			// decodes.
			dataFromImage = readerOutputStream.toString();
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			dataFromImage = "";
		}

		return dataFromImage;
	}

	/**
	 * Wraps to column 0 of the next row at the image width. Rows are not bounded here, so reading
	 * past the last row makes getPixel throw and the extraction return "".
	 */
	private void advancePixelCursor(int width) {
		columnIndex++;

		if (columnIndex == width) {
			columnIndex = 0;
			rowIndex ++;
		}
	}

	/**
	 * Takes the input two characters at a time, so an odd trailing character is dropped; for
	 * example, length 5 gives 2 bytes.
	 */
	private byte[] hexStringToBytes(String metafile) {
		byte[] val = new byte[metafile.length() / 2];
		for (int i = 0; i < metafile.length() / 2; i++) {
			val[i] = (byte) hexPairToByte(metafile.charAt(i * 2),
					metafile.charAt(i * 2 + 1));
		}
		return val;
	}

	/**
	 * Computes first value times 62 plus second value and keeps the low 8 bits. "1A" gives 1*62+36
	 * = 98, while "zz" gives 35*62+35 = 2205, stored as 2205-2048 = 157, which is byte -99.
	 */
	private byte hexPairToByte(char metaFile, char metaFile2) {
		int val;
		int n;
		n = hexCharValue(metaFile);
		n *= 62;

		val = n + hexCharValue(metaFile2);
		return (byte) val;
	}

	/**
	 * Maps '0'-'9' to 0-9, 'a'-'z' to 10-35 and 'A'-'Z' to 36-61; any other character counts as 0.
	 */
	private int hexCharValue(char metaFile) {
		int val = 0;

		if (metaFile >= '0' && metaFile <= '9') {
			val += metaFile - 48;
		} else if (metaFile >= 'a' && metaFile <= 'z') {
			val += metaFile - 87;
		} else if (metaFile >= 'A' && metaFile <= 'Z') {
			val += metaFile - 29;
		}

		return val;
	}

	private RSAPublicKey loadRsaPublicKey(String keyString)  {
		RSAPublicKey publicKey;
		try {
			// Uses the Base64 class from this package, not android.util.Base64; any decoding or
			// key error makes the method return null.
			byte[] keyBytes = Base64.decode(keyString);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
			publicKey = null;
		}
		return publicKey;
	}

	private String rsaDecrypt(byte[] data, RSAPublicKey publicKey) throws Exception {
		if (publicKey == null) {
			return null;
		}

		String result;

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// The modulus bit length sets the block size; for example, a 1024-bit key gives 128-byte
		// blocks.
		byte[] dat = doFinalInBlocks(cipher, data, publicKey.getModulus().bitLength());
		// The decrypted bytes become text with the platform default charset.
		result = new String(dat);

		return result;
	}

	private static void logHexBytes(byte[] ash) {
		StringBuilder asc = new StringBuilder();
		for (int i = 0; i < ash.length; i++) {
			String hex = Integer.toHexString(0xFF & ash[i]);

			if (hex.length() == 1) {
				hex = '0' + hex;
			}

			asc.append(hex.toUpperCase() + " ");
		}
	}

	/**
	 * Used for decrypt for data block by block, as the data longer than modulus.
	 *
	 * @param cipher cipher
	 * @param srcBytes datas to decrypt
	 * @param keySize keysize
	 * @return all datas that decrypted
	 */
	private byte[] doFinalInBlocks(Cipher cipher, byte[] srcBytes, int keySize) {
		// Each doFinal call decrypts one block and resets the cipher for the next, and a short
		// final block is passed at its actual length. For 300 bytes with 128-byte blocks the calls
		// cover bytes 0-127, 128-255 and 256-299. A cipher error is wrapped in a RuntimeException,
		// which decryptMetaConfig catches.
		int currentIndex = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int blockSize = keySize / 8;
		int blockCount = 0;
		byte[] doFinalResult = null;

		try {
			while (srcBytes.length > currentIndex) {
				if (srcBytes.length - currentIndex > blockSize) {
					doFinalResult = cipher.doFinal(srcBytes, currentIndex,
							blockSize);
				} else {
					doFinalResult = cipher.doFinal(srcBytes, currentIndex,
							srcBytes.length - currentIndex);
				}

				out.write(doFinalResult, 0, doFinalResult.length);

				blockCount++;

				currentIndex = blockCount * blockSize;
			}
		} catch (Exception e) {
			throw new RuntimeException("\u52a0\u89e3\u5bc6\u9600\u503c\u4e3a[" + blockSize + "]\u7684\u6570\u636e\u65f6\u53d1\u751f\u5f02\u5e38", e);
		}

		byte[] aa = out.toByteArray();
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		return aa;
	}
}
