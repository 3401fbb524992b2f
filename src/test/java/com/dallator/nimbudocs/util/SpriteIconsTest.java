/*
 * Drives SpriteIcons.main and SpriteIconCreator.run on temporary icon folders and checks the
 * generated spriteicons.png and spriteicons.css. Icons are expected to become 64-pixel tiles
 * stacked in one column, with one CSS rule per icon and size whose offsets derive from the large
 * offset. Recursive scanning, URL prefixing, Base64 embedding, help and error handling are
 * covered.
 */
package com.dallator.nimbudocs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpriteIconsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the vertical offset from the .spriteicon-name.size rule and fails the test if that
	 * rule is missing; the horizontal offset must be 0 because tiles stack vertically.
	 */
	private static int offset(String css, String name, String size) {
		Matcher m = Pattern.compile("\\.spriteicon-" + name + "\\." + size + " \\{background-position: -0px -(\\d+)px;\\}").matcher(css);
		assertTrue(name + "." + size + " in " + css, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void mainWritesSpriteAndCssWhosePositionsPointAtEachTile() throws Exception {
		File in = tmp.newFolder("icons");
		Map<String,Color> drawn = new LinkedHashMap<String,Color>();
		drawn.put("red", Color.RED);
		drawn.put("green", Color.GREEN);
		drawn.put("blue", Color.BLUE);
		drawn.put("black", Color.BLACK);
		drawn.put("wide", Color.YELLOW);
		// Each of these widths is expected to end up as one 64 by 64 tile.
		int[] widths = {20, 24, 32, 64, 128};
		int i = 0;
		for (Map.Entry<String,Color> e : drawn.entrySet()) {
			Icons.draw(in, e.getKey() + ".png", widths[i++], e.getValue());
		}
		// A 40-pixel icon is not among the accepted widths; the test expects it to be left out, as
		// is the text file.
		Icons.draw(in, "odd.png", 40, Color.CYAN);
		Icons.text(in, "notes.txt");
		File out = new File(tmp.getRoot(), "out");

		SpriteIcons.main(new String[] {in.getPath(), out.getPath()});

		BufferedImage sprite = ImageIO.read(new File(out, "spriteicons.png"));
		// Five accepted icons give a sprite of 64 by 320 pixels.
		assertEquals(64, sprite.getWidth());
		assertEquals(64 * drawn.size(), sprite.getHeight());
		String css = Icons.css(out);
		assertTrue(css.startsWith(".spriteicon {background-size: 100% auto; background-image: url('spriteicons.png');"));
		assertFalse(css.contains("spriteicon-odd") || css.contains("spriteicon-notes"));
		for (Map.Entry<String,Color> e : drawn.entrySet()) {
			int y = offset(css, e.getKey(), "large");
			// y + 32 samples the middle of the icon's tile, so a wrong offset would pick up
			// another icon's colour.
			assertTrue(e.getKey(), Icons.near(e.getValue(), sprite.getRGB(32, y + 32)));
			// Smaller sizes scale the large offset by size/64; e.g. a tile at y=128 gives tiny 40,
			// small 48, medium 64, and large.withtext 134, which is shifted 6 pixels down.
			assertEquals(y * 20 / 64, offset(css, e.getKey(), "tiny"));
			assertEquals(y * 24 / 64, offset(css, e.getKey(), "small"));
			assertEquals(y / 2, offset(css, e.getKey(), "medium"));
			assertEquals(y + 6, offset(css, e.getKey(), "large.withtext"));
		}
	}

	@Test
	public void recursiveScansSubfoldersAndNamesStopAtTheFirstDot() throws Exception {
		File in = tmp.newFolder("icons");
		Icons.draw(in, "top.png", 64, Color.RED);
		// "deep.icon.png" should yield the class name deep, because names stop at the first dot.
		Icons.draw(new File(in, "sub"), "deep.icon.png", 32, Color.BLUE);
		File flat = new File(tmp.getRoot(), "flat");
		File deep = new File(tmp.getRoot(), "deep");

		assertTrue(new SpriteIconCreator().run(new String[] {in.getPath(), flat.getPath()}));
		assertTrue(new SpriteIconCreator().run(new String[] {"-r", in.getPath(), deep.getPath()}));

		assertFalse(Icons.css(flat).contains("spriteicon-deep"));
		// The flat run sees only top.png and makes one 64-pixel tile; the recursive run adds deep,
		// giving 128.
		assertEquals(64, ImageIO.read(new File(flat, "spriteicons.png")).getHeight());
		assertTrue(Icons.css(deep).contains(".spriteicon-deep.large {"));
		assertEquals(128, ImageIO.read(new File(deep, "spriteicons.png")).getHeight());
	}

	@Test
	public void urlPrefixesTheImageAndBase64EmbedsItInstead() throws Exception {
		File in = tmp.newFolder("icons");
		Icons.draw(in, "a.png", 64, Color.RED);
		Icons.draw(in, "b.png", 32, Color.BLUE);
		File url = new File(tmp.getRoot(), "url");
		File embedded = new File(tmp.getRoot(), "embedded");

		assertTrue(new SpriteIconCreator().run(new String[] {"-u", "http://cdn.test/img/", in.getPath(), url.getPath()}));
		// With -b the URL from -u is ignored and no separate PNG file is written.
		assertTrue(new SpriteIconCreator().run(new String[] {"-b", "-u", "http://cdn.test/img/", in.getPath(), embedded.getPath()}));

		assertTrue(Icons.css(url).startsWith(".spriteicon {background-size: 100% auto; background-image: url('http://cdn.test/img/spriteicons.png');"));
		assertTrue(new File(url, "spriteicons.png").isFile());

		assertFalse(new File(embedded, "spriteicons.png").exists());
		String css = Icons.css(embedded);
		assertFalse(css.contains("cdn.test") || css.contains("url('"));
		// The match is anchored at the start, so the data URI belongs to the first, shared
		// .spriteicon rule; two tiles decode to a 64 by 128 image.
		Matcher m = Pattern.compile("^\\.spriteicon \\{[^}]*url\\(data:image/png;base64,([A-Za-z0-9+/=]+)\\);").matcher(css);
		assertTrue(css, m.find());
		BufferedImage sprite = ImageIO.read(new ByteArrayInputStream(Base64.decode(m.group(1))));
		assertEquals(64, sprite.getWidth());
		assertEquals(128, sprite.getHeight());
	}

	@Test
	public void helpMissingFolderUnknownOptionAndEmptyInputEndAsRunSays() throws Exception {
		final File in = tmp.newFolder("icons");
		Icons.draw(in, "a.png", 64, Color.RED);
		final File out = new File(tmp.getRoot(), "out");
		final boolean[] result = new boolean[1];

		// The array lets the lambda store run's result, since captured locals must be effectively
		// final; help returns true even with paths given.
		String help = Icons.printed(() -> result[0] = new SpriteIconCreator().run(new String[] {"-h", in.getPath(), out.getPath()}));
		assertTrue(result[0]);
		assertTrue(help, help.contains("usage: java -jar spriteicons.jar") && help.contains("--css-image-url <url>"));

		// Without an output folder, run returns false and prints a hint to use --help.
		String missing = Icons.printed(() -> result[0] = new SpriteIconCreator().run(new String[] {in.getPath()}));
		assertFalse(result[0]);
		assertTrue(missing.contains("Try \"java -jar spriteicons.jar --help\" for more information."));

		String unknown = Icons.printed(() -> result[0] = new SpriteIconCreator().run(new String[] {"-x", in.getPath(), out.getPath()}));
		assertFalse(result[0]);
		assertTrue(unknown, unknown.contains("Unrecognized option: -x"));
		// An unknown option fails before anything is written.
		assertFalse(out.exists());

		// An empty input folder counts as success but writes no output.
		assertTrue(new SpriteIconCreator().run(new String[] {tmp.newFolder("empty").getPath(), out.getPath()}));
		assertFalse(out.exists());
	}

}
