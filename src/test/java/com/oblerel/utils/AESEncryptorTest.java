/*
 * Round-trips a string through AESEncryptor with one key, and checks that a different key does not
 * give it back.
 */
package com.oblerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AESEncryptorTest {

	@Test
	public void decryptsWithTheSameKeyOnly() throws Exception {
		String stored = AESEncryptor.encrypt("key one", "demo01");
		assertNotEquals("demo01", stored);
		assertEquals("demo01", AESEncryptor.decrypt("key one", stored));
		String wrong;
		// A wrong key may throw or return other text; both pass, and a throw counts as null.
		try {
			wrong = AESEncryptor.decrypt("key two", stored);
		} catch (Exception e) {
			wrong = null;
		}
		assertNotEquals("demo01", wrong);
	}
}
