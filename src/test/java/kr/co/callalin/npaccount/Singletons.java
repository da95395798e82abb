package kr.co.callalin.npaccount;

import java.lang.reflect.Field;

/**
 * The library's singletons outlive a test in Robolectric's sandbox; a test that starts afresh
 * clears their static "instance".
 */
public final class Singletons {
	private Singletons() {
	}

	public static void reset(Class<?>... types) throws ReflectiveOperationException {
		for (Class<?> type : types) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
