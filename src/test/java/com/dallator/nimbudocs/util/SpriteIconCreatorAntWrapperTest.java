/*
 * Checks the Ant task wrapper: its setters carry the same settings as the command line, execute
 * writes the sprite PNG and CSS, and a run that reports failure surfaces as an exception.
 */
package com.dallator.nimbudocs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpriteIconCreatorAntWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void executeWritesSpriteAndCssWithTheUrlAsGiven() throws Exception {
		File in = tmp.newFolder("icons");
		// The icon sits only in a subfolder, so its large rule appears only if setRecursive(true)
		// takes effect; as the sole tile it sits at offset 0.
		Icons.draw(new File(in, "sub"), "save.png", 24, Color.RED);
		File out = new File(tmp.getRoot(), "out");
		SpriteIconCreatorAntWrapper task = new SpriteIconCreatorAntWrapper();
		task.setInputDirectory(in.getPath());
		task.setOutputDirectory(out.getPath());
		// Spaces and double quotes check that the URL is written verbatim inside the single-quoted
		// url().
		task.setCssImageUrl("my \"v2\" icons/");
		task.setRecursive(true);

		task.execute();

		assertTrue(new File(out, "spriteicons.png").isFile());
		String css = Icons.css(out);
		assertTrue(css, css.contains("background-image: url('my \"v2\" icons/spriteicons.png');"));
		assertTrue(css, css.contains(".spriteicon-save.large {background-position: -0px -0px;}"));
	}

	@Test
	public void executeThrowsWhenRunRejectsAnEmptyInputDirectory() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		SpriteIconCreatorAntWrapper task = new SpriteIconCreatorAntWrapper();
		// An empty input path should make run return false; execute is expected to throw before
		// any output folder is created.
		task.setInputDirectory("");
		task.setOutputDirectory(out.getPath());
		try {
			task.execute();
			fail("execute must fail when run returns false");
		} catch (Exception expected) {
			assertFalse(out.exists());
		}
	}

}
