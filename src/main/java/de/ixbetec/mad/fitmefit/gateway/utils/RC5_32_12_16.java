package de.ixbetec.mad.fitmefit.gateway.utils;

/**
 * RC5 with 32-bit words, 12 rounds and a 16-byte key. setup must run first, otherwise S is all
 * zero.
 */
public class RC5_32_12_16 {
	private static final int w = 32; /* word of 32 bits */
	private static final int r = 12; /* Use 12 rounds for encryption and decryption */
	private static final int b = 16; /* Use 128 bit key, 4 words */
	private static final int c = 4; /* Split key into 4 words, length of the key in words is c */
	private static final int t = 26; /* Length of expanded key in words: 2*(r+1) = t */
	/**
	 * Standard RC5 constants for 32-bit words. Changing them breaks compatibility with other RC5
	 * peers.
	 */
	private static final int P = 0xb7e15163;
	private static final int Q = 0x9e3779b9;

	int[] S = new int[t];

	/* The key expansion is based on an array S of t words.
   This array is used during both encryption and decryption.
   The user supplies a 16 byte key K, which is expanded into
   the array S */

	public int keySize() {
		return b;
	}

	int ROTL(int x, int y) {
		// The shift is masked to 0..31. For 0, Java's shift by 32 is a shift by 0, so the result
		// is x unchanged.
		return (((x) << (y & (w - 1))) | ((x) >>> (w - (y & (w - 1)))));
	}

	int ROTR(int x, int y) {
		return (((x) >>> (y & (w - 1))) | ((x) << (w - (y & (w - 1)))));
	}

	public long encrypt(long pt) {
		// The 64-bit block is split with A as the low word and B as the high word; decrypt uses
		// the same split.
		int A = (int)(pt & 0xffffffffL);
		int B = (int)(pt >>> 32);
		A += S[0];
		B += S[1];
		for (int i = 1; i <= r; i++) {
			A = ROTL(A ^ B, B) + S[2 * i];
			B = ROTL(B ^ A, A) + S[2 * i + 1];
		}
		return (((long)B) << 32) + (A & 0xffffffffL);
	}

	public long decrypt(long ct) {
		int A = (int)(ct & 0xffffffffL);
		int B = (int)(ct >>> 32);
		// Undoes the encrypt rounds in reverse order. Int overflow gives the mod 2^32 arithmetic.
		for (int i = r; i > 0; i--) {
			B = ROTR(B - S[2 * i + 1], A) ^ A;
			A = ROTR(A - S[2 * i], B) ^ B;
		}
		return (((long)(B - S[1])) << 32) + ((A - S[0]) & 0xffffffffL);
	}

	/* K will be exactly 16 bytes long, so the array L below
   will be exactly 4 words of four bytes each.
*/

	public void setup(byte K[])
	{
		int[] L = new int[c];
		L[c - 1] = 0;
		// Packs the key little-endian: key bytes 01 02 03 04 give L[0] = 0x04030201. K needs at
		// least 16 bytes.
		for (int i = b - 1; i != -1; i--) {
			L[i / 4] = (L[i / 4] << 8) + (K[i] & 0xff);
		}
		S[0] = P;
		for (int i = 1; i < t; i++) {
			S[i] = S[i - 1] + Q;
		}
		int k = 0;
		int j = 0;
		int A = 0;
		int B = 0;
		int test = 0;
		// Mixes the key through S three times, 78 steps in all.
		for (int _x = 0; _x < 3 * t; _x++) {

			test = S[k] + A + B;
			S[k] = A = ROTL(test, 3);

			test = L[j] + A + B;
			L[j] = B = ROTL(test, A + B);

			k = (k + 1) % t;
			j = (j + 1) % c;

		}
	}

}
