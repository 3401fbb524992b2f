/*
 * Checks that IconDocumenter.main, given a folder, prints an HTML table with one row per PNG icon.
 * Each row should hold a 32-pixel-wide embedded PNG thumbnail, the icon name and a "Desc" cell,
 * and non-image files should get no row.
 */
package com.dallator.nimbudocs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IconDocumenterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsOneRowPerImageWithAThirtyTwoPixelThumbnail() throws Exception {
		final File in = tmp.newFolder("icons");
		// A 16-pixel and a 64-pixel icon check that thumbnails are scaled both up and down to 32
		// pixels wide.
		Icons.draw(in, "save.png", 16, Color.RED);
		Icons.draw(in, "open.large.png", 64, Color.BLUE);
		Icons.text(in, "readme.txt");

		String html = Icons.printed(() -> IconDocumenter.main(new String[] {in.getPath()}));

		// Group 1 captures the Base64 thumbnail and group 2 the name; "open.large.png" is expected
		// to appear as "open".
		Matcher row = Pattern.compile("<tr><td><img src=\"data:image/png;base64,([A-Za-z0-9+/=]+)\"></td><td>([^<]*)</td><td>Desc</td></tr>").matcher(html);
		Set<String> names = new HashSet<String>();
		while (row.find()) {
			names.add(row.group(2));
			BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(Base64.decode(row.group(1))));
			assertEquals(32, thumb.getWidth());
			// (16, 16) is the centre of a 32-pixel thumbnail, so it samples the fill colour.
			assertTrue(Icons.near(row.group(2).equals("save") ? Color.RED : Color.BLUE, thumb.getRGB(16, 16)));
		}
		assertEquals(2, names.size());
		assertTrue(names.contains("save") && names.contains("open"));
		assertFalse(html.contains("<td>readme</td>"));
		assertTrue(html.contains("<html><body><table><tr><th>Icon</th>") && html.trim().endsWith("</table></body></html>"));
	}

}
