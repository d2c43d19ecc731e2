/*
 * Checks that getMD5 hashes all bytes of non-ASCII text, giving 32 lowercase hex digits.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void md5HashesEveryByteOfNonAsciiText() throws Exception {
		assertEquals("9ec9c29be21ecf2943988d3dc8ac5e69", Utils.getMD5("perché"));
	}
}
