/*
 * Builds outgoing command frames for a Bluetooth LE device and classifies and parses its replies,
 * all over one fixed service and characteristic. Outgoing frames start 88 BB, the third byte
 * counts the meaningful bytes including the checksum, the fourth is the command, and the last is
 * the 8-bit sum from toAuthCode. Each frame is built in a 20-byte buffer whose unused tail stays
 * zero. Replies start 88 AA and are matched either exactly or by hex prefix via bytesToHex; the
 * parsers then read fields from index 4 onward.
 */
package com.jaldano.aubade.utils;

import com.zenvovio.ble.utils.BleHelper;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class BleDataHelper {
	public static final UUID UUID_SERVICE = UUID.fromString("0000FFD0-0000-1000-8000-00805F9B34FB");
	public static final UUID UUID_CHARACTER = UUID.fromString("0000FFD1-0000-1000-8000-00805F9B34FB");
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor that turns
	 * notifications on.
	 */
	public static final UUID UUID_DESCRIPTOR_DEF = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	
	/**
	 * 设置通知
	 * 
	 * @param mBleHelper
	 * @return
	 */
	public static boolean setNotify(BleHelper mBleHelper) {
		return mBleHelper.setNotifyStatus(mBleHelper.getCurrentBluetoothGatt(), UUID_SERVICE, UUID_CHARACTER,
				UUID_DESCRIPTOR_DEF, true);
	}

	/**
	 * 写指令
	 * 
	 * @param mBleHelper
	 * @param content
	 * @return
	 */
	public static boolean write(BleHelper mBleHelper, byte[] content) {
		return mBleHelper.write(content, UUID_SERVICE, UUID_CHARACTER);
	}

	/**
	 * 校验码：所有字节的累加和
	 */
	public static byte toAuthCode(byte[] bytes) {
		// This is an 8-bit wrapping sum. Example: 88 BB 05 03 sums to 0x14B, which gives 0x4B.
		byte sum = 0x00;
		for (byte dataByte : bytes)
			sum += dataByte;
		return sum;
	}

	public static boolean equals(byte[] content, byte[] hexContent) {
		// Also true when both arrays are null.
		return Arrays.equals(content, hexContent);
	}

	/**
	 * 
	 * 源转string, 与target比较, 如果头部完全相同则result=true, 否则result=false
	 * 
	 * @param resouseHex
	 * @param target
	 * @return
	 */
	public static boolean startWith(String resouseHex, byte[] target) {
		// bytesToHex yields uppercase digits with no separators, so resouseHex must look the same:
		// "88AA" matches {0x88, 0xAA, ...}. A null or empty target makes hexStr null and throws.
		String hexStr = bytesToHex(target);
		return hexStr.startsWith(resouseHex);
	}

	/**
	 * byte 为负时结果形如“ffffffd6”，无法用 Short.parseShort() 解析
	 * 
	 * @param content
	 * @return
	 */
	public static String toHex(byte content) {
		// Non-negative bytes give unpadded digits: 0x0A gives "a".
		return Integer.toHexString(content);
	}

	/**
	 * hex转为int
	 * 
	 * @param content
	 * @return
	 * @throws NumberFormatException
	 */
	public static int toHexInt(byte content) throws Exception {
		// The hex text is parsed as decimal, so 0x15 gives 15, and 0x0A ("a") throws
		// NumberFormatException.
		return Integer.parseInt(toHex(content));
	}

	/**
	 * 设置锻炼计划成功，返回：“88 AA 06 05 01 3E”
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isSettingSucceed(byte[] content) {
		// Matches only an array of exactly these six bytes; any extra trailing bytes make it
		// false.
		return BleDataHelper.equals(content, BleDataHelper.hexToBytes("88AA0605013E"));
	}

	/**
	 * 脉冲接触不良，返回：“88 AA 06 04 02 3E”
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isBadContact(byte[] content) {
		return equals(content, hexToBytes("88AA0604023E"));
	}

	/**
	 * 电量过低，返回：“88 AA 06 04 04 40”
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isLowPower(byte[] content) {
		return equals(content, hexToBytes("88AA06040440"));
	}

	/**
	 * 电量过低且脉冲接触不良，返回：“88 AA 06 04 06 42”
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isLowPowerAndBadContact(byte[] content) {
		return equals(content, hexToBytes("88AA06040642"));
	}

	/**
	 * 未工作，返回：“88 AA 06 04 01 3D”
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isNoWork(byte[] content) {
		return equals(content, hexToBytes("88AA0604013D"));
	}

	public static String toString(byte[] content) {
		return Arrays.toString(content);
	}

	/**
	 * 开始/停止训练指令
	 */
	public static byte[] toStartTrain(boolean start, int model, int timeM, int timeS, int efforts, int place) {
		// A fixed 20-byte buffer is used; the bytes after the checksum stay zero and remain in the
		// returned array.
		ByteBuffer bytes = ByteBuffer.allocate(20);

		bytes.put((byte) 0x88);
		bytes.put((byte) 0xBB);
		// 0x0B = 11 = 4 header bytes + 6 fields + 1 checksum.
		bytes.put((byte) 0x0B);
		bytes.put((byte) 0x01);

		// 是否开始
		bytes.put(start ? (byte) (1) : (byte) (0));
		// 使用模式
		bytes.put((byte) (model));
		// 训练时间：分、秒
		bytes.put((byte) (timeM));
		bytes.put((byte) (timeS));
		// 训练力度
		bytes.put((byte) (efforts));
		bytes.put((byte) (place));

		// 校验码
		bytes.put(toAuthCode(bytes.array()));

		return bytes.array();
	}

	public static byte[] toTrainTime(int min, int s) {
		ByteBuffer bytes = ByteBuffer.allocate(20);

		bytes.put((byte) 0x88);
		bytes.put((byte) 0xBB);
		// 0x07 = 4 header bytes + minutes + seconds + checksum.
		bytes.put((byte) 0x07);
		bytes.put((byte) 0x06);

		bytes.put((byte) (min));
		bytes.put((byte) (s));

		// 校验码
		bytes.put(toAuthCode(bytes.array()));

		return bytes.array();
	}

	private static byte hexToByte(int hex) {
		return (byte) Integer.parseInt(new BigInteger(String.valueOf(hex), 16).toString(10));
	}
	
	public static byte[] toTrainEfforts(int trainSpeed) {
		ByteBuffer bytes = ByteBuffer.allocate(20);

		bytes.put((byte) 0x88);
		bytes.put((byte) 0xBB);
		// 0x06 = 4 header bytes + one value + checksum.
		bytes.put((byte) 0x06);
		bytes.put((byte) 0x08);

		bytes.put((byte) (trainSpeed));

		// 校验码
		bytes.put(toAuthCode(bytes.array()));

		return bytes.array();
	}

	public static byte[] toGetData() {
		ByteBuffer bytes = ByteBuffer.allocate(20);

		bytes.put((byte) 0x88);
		bytes.put((byte) 0xBB);
		// 0x05 = 4 header bytes + checksum; this is the 88 BB 05 03 frame from the toAuthCode
		// example.
		bytes.put((byte) 0x05);
		bytes.put((byte) 0x03);
		// 校验码
		bytes.put(toAuthCode(bytes.array()));

		return bytes.array();
	}

	public static boolean isStatuCMD(byte[] bytes) {
		// Prefix match on the hex text; a null or empty array makes bytesToHex return null and
		// this throws.
		return bytesToHex(bytes).toLowerCase().startsWith("88aa0604");
	}

	public static boolean isWorkCMD(byte[] bytes) {
		return bytesToHex(bytes).toUpperCase().startsWith("88AA0B02");
	}

	/**
	 * 解析状态字节 bytes[4] 的 bit0-bit2
	 * 
	 * bit1：1-脉冲连接不良
	 * 
	 * bit2：1-电池电量过低
	 * @param bytes
	 * @return
	 */
	public static boolean[] parserStatus(byte[] bytes) {
		byte b = bytes[4];
		// Bits 0, 1 and 2 map to indexes 0, 1 and 2: status byte 0x06 gives {false, true, true},
		// the same byte as the isLowPowerAndBadContact reply. Arrays shorter than 5 bytes throw.
		return new boolean[] {((b >> 0) & 0x1) == 0x01,((b >> 1) & 0x1) == 0x01,((b >> 2) & 0x1) == 0x01};
	}

	public static boolean parserExecResult(byte[] bytes) {
		// Needs at least 5 bytes; only a status byte of exactly 1 counts.
		return bytes[4] == 0x01;
	}

	public static boolean parserWorkStatus(byte[] bytes) {
		return bytes[4] == 0x01;
	}


	public static int[] parserWorkData(byte[] bytes) {
		int mode = 1;
		try{
			// Byte 9 is read as signed, so values above 12 are replaced by 1 but negative ones
			// pass through; a 9-byte array falls to the catch and keeps mode 1.
			mode = bytes[9];
			if (mode > 12)
				mode = 1;
		}catch (Exception e){}

		// Bytes 5 to 8 are read outside the try, so arrays shorter than 9 bytes throw; values of
		// 0x80 and above come out negative.
		return new int[] {bytes[5], bytes[6], bytes[7], bytes[8], mode };
	}

	public static boolean isExecCMD(byte[] response) {
		return bytesToHex(response).toLowerCase().startsWith("88aa0605");
	}

	/**
	 * byte[] 改成 string
	 *
	 * @param value
	 * @return
	 */
	public static String bytesToHex(byte[] value) {
		// Returns null, not an empty string, for null or empty input.
		if (value == null || value.length <= 0)
			return null;
		StringBuilder sb = new StringBuilder(value.length);
		for (byte bs : value)
			sb.append(String.format("%02X", bs));
		return sb.toString();
	}

	/**
	 * string 转成 hex String
	 * 
	 * @param begin
	 * @return
	 */
	public static String charToHex(String begin) {
		char[] chars = begin.toCharArray();
		StringBuilder sb = new StringBuilder(chars.length);
		for (char ch : chars)
			sb.append(Integer.toHexString(ch));
		return sb.toString();
	}

	/**
	 * hex String 转成 byte[]
	 * 
	 * @param src
	 * @return
	 */
	public static byte[] hexToBytes(String src) {
		// An odd trailing character is ignored, and a non-hex character makes uniteBytes throw
		// NumberFormatException.
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++)
			ret[i] = uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2));
		return ret;
	}

	/**
	 * 将两个ASCII字符合成一个字节
	 * 
	 * @param src0
	 *            byte
	 * @param src1
	 *            byte
	 * @return byte
	 */
	private static byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		// The shift is done in int and then cast, so digit 8 becomes 0x80 (-128); the XOR then
		// just fills the low nibble: "D", "6" give 0xD6.
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		return (byte) (b0 ^ b1);
	}

}
