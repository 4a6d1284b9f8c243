/*
 * Reads the aapt-generated R.java as text and compares each hex int constant with the field of the
 * same name in the compiled R classes. More than 200 matches are required, so an empty or unparsed
 * file cannot pass.
 */
package com.telmedor.tdtjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The resources aapt packages keep the ids of the given R.java (res/values/public.xml). */
public class ResourceIdsTest {

	@Test
	public void packagedIdsMatchGivenR() throws Exception {
		String r = new String(Files.readAllBytes(Paths.get("target/generated-aapt/R.java")), "UTF-8");
		// Group 1 is the inner class name such as string or id, group 2 its body up to the first
		// closing brace.
		Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(r);
		int checked = 0;
		while (type.find()) {
			// Only scalar constants of the form int name=0x...; match, so array constants are
			// skipped.
			Matcher id = Pattern.compile("int (\\w+)=(0x\\w+);").matcher(type.group(2));
			while (id.find()) {
				Class<?> given;
				try {
					given = Class.forName("com.telmedor.tdtjs.R$" + type.group(1));
					int value = given.getField(id.group(1)).getInt(null);
					// Integer.decode reads the 0x prefix, so the hex text compares as an int.
					assertEquals(type.group(1) + "/" + id.group(1), value, Integer.decode(id.group(2)).intValue());
					checked++;
				} catch (NoSuchFieldException | ClassNotFoundException e) {
					// 状态图等 R.java 之外的资源
				}
			}
		}
		// Lower bound on checked constants; names missing from the compiled R are skipped by the
		// catch and don't count.
		assertTrue(checked > 200);
	}
}
