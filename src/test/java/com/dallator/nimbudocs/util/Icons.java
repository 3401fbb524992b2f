/*
 * Helpers shared by the sprite and documenter tests. They write icon and non-image fixture files
 * into a folder, read back the generated CSS, compare sampled pixels within a tolerance and
 * capture what a call prints. Any call whose printed output a test inspects must run inside
 * printed.
 */
package com.dallator.nimbudocs.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Test helper: draws square icons of one colour, reads the written CSS and captures what a call
 * prints.
 */
class Icons {

	/**
	 * The folder is created first, so tests can draw straight into a subfolder that does not exist
	 * yet; the icon is a width-by-width square filled entirely with color.
	 */
	static void draw(File folder, String fileName, int width, Color color) throws IOException {
		folder.mkdirs();
		BufferedImage img = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, width);
		g.dispose();
		ImageIO.write(img, "png", new File(folder, fileName));
	}

	/**
	 * Writes a file whose body is not an image, so tests can check that scanners skip it.
	 */
	static void text(File folder, String fileName) throws IOException {
		folder.mkdirs();
		Files.write(new File(folder, fileName).toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
	}

	static String css(File out) throws IOException {
		return new String(Files.readAllBytes(new File(out, "spriteicons.css").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Each channel may differ by up to 9 and alpha must exceed 245, so colours survive resampling
	 * and the PNG round trip; e.g. a red channel of 250 still matches Color.RED.
	 */
	static boolean near(Color expected, int argb) {
		Color c = new Color(argb, true);
		return c.getAlpha() > 245 && Math.abs(c.getRed() - expected.getRed()) < 10
				&& Math.abs(c.getGreen() - expected.getGreen()) < 10 && Math.abs(c.getBlue() - expected.getBlue()) < 10;
	}

	/**
	 * Unlike Runnable, this lets test lambdas throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	static String printed(Call call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush writes every print into the buffer at once, and UTF-8 here matches the
		// decoding below.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			call.run();
		} finally {
			// Restoring in finally keeps a failing call from leaving System.out redirected for
			// later tests.
			System.setOut(old);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

}
