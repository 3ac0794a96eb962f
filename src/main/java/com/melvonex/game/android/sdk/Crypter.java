package com.melvonex.game.android.sdk;

/**
 * 简单可逆的字节加密：与密钥字节循环异或，密钥为空时原样返回
 */
public class Crypter {

	public byte[] encrypt(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key bytes repeat. With a 3-byte key, data byte 4 uses key byte 1.
			out[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		// XOR with the same key undoes itself, so decrypting is the same operation as encrypting.
		return encrypt(data, key);
	}
}
