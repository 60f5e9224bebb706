package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Storage.Type MySQL when no server answers at the configured port: the plug-in says so
 * and disables itself at start, in a server of its own.
 */
class MySqlUnreachableTest extends ServerTest {

	@Test
	void anUnreachableServerDisablesThePlugin() throws Exception {
		start(MySqlStorageTest.options(1));
		assertTrue(printed("[Dragons] Error while loading MySQL!"));
		assertFalse(Dragons.get().isEnabled());
		assertTrue(printed("[Dragons] Dragons was disabled."));
	}
}
