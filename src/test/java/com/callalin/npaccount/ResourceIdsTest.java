/*
 * Walks the nested type classes of three R classes by reflection and checks each int constant
 * against the id the runtime resource table gives for the same name and type in the app package.
 * It then reads one string through R.
 */
package com.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every field of the committed R classes that the built resource table holds has R's number.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void committedIdsMatchTheResourceTable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		for (Class<?> r : new Class<?>[] { com.callalin.npaccount.R.class, com.ixtefen.msdk.R.class,
				com.lanlevel.bubbleringfling.R.class }) {
			int held = 0;
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field field : type.getFields()) {
					// Styleable ints are attribute indices, not resource ids, and int[] fields
					// have no single id, so neither is looked up.
					if (field.getType() != int.class || type.getSimpleName().equals("styleable")) {
						continue;
					}
					int id = res.getIdentifier(field.getName(), type.getSimpleName(), context.getPackageName());
					// A zero id means the table lacks that name, which is allowed; only the names
					// it holds must agree.
					if (id != 0) {
						assertEquals(r.getName() + "." + type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
						held++;
					}
				}
			}
			// Without this check, a class whose names match nothing would pass without checking
			// anything.
			assertTrue(r.getName(), held > 0);
		}
		assertEquals("Bubble Ring Fling", context.getString(R.string.app_name));
	}
}
