/*
 * Builds a vertical CSS sprite from a folder of icons. run parses the options and positional
 * folders, collectImages brings each image to 64 pixels and stores it in imagesMap, and
 * writeStitchedImage draws the tiles one under another and writes spriteicons.css, plus
 * spriteicons.png unless base64 embedding is chosen. The css field is built in order: run may set
 * the base rule, generateImages appends the per-icon rules, and base64 mode prepends the base rule
 * last. Neither imagesMap nor css is cleared between run calls on one instance.
 */
package com.dallator.nimbudocs.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.bouncycastle.util.encoders.Base64;
import org.imgscalr.Scalr;

public class SpriteIconCreator {

	/**
	 * The outer key is the width as text, and addImgToMap is only called with 64. The inner key is
	 * the file name, so same-named files from different folders replace each other and the last
	 * one read wins.
	 */
	private HashMap<String,HashMap<String,BufferedImage>> imagesMap = new HashMap<String,HashMap<String,BufferedImage>>();
	private String css = "";
	private String inFolder = null;
	private String outFolder = null;
	private boolean recursive = false;
	private Options options = new Options();
	private boolean base64 = false;
	
	public SpriteIconCreator() {
		options.addOption("h", "help", false, "Display help information.");
		options.addOption("r", "recursive", false, "Wether to recursively scan the input directory.");
		options.addOption("b", "base64", false, "Wether to embed the resulting image as base64 in the CSS.");
		Option u = new Option("u", "css-image-url", true,
					"The url used for the stitched image in the created CSS (resulting in: $URL+spriteicons.png).");
		u.setArgName("url");
		options.addOption(u);
	}
	
	/**
	 * Positional arguments are the input folder, then the output folder. Both are required unless
	 * help is requested. Returns false on parse errors, a missing folder or a failed write.
	 */
	public boolean run(String[] args) {

		for (String string : args) {
			System.out.println("Args: " + string);
		}
		
		// Create a parser
		CommandLineParser parser = new PosixParser();
		try {
			// Parse the program arguments
			CommandLine cmd = parser.parse(options, args);
			
			// The first leftover argument is the input folder and the second the output folder;
			// any further ones are ignored.
			String[] argsLeft = cmd.getArgs();
			if(argsLeft != null && argsLeft.length >= 1) {
				inFolder = argsLeft[0].trim();
				if(argsLeft.length >= 2) {
					outFolder = argsLeft[1].trim();
				}
			}
			
			// Help is checked before the folders, so -h succeeds even when no folders are given.
			if(cmd.hasOption("h")) {
				// automatically generate the help statement
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp( "java -jar spriteicons.jar", "\n", options, "\n", true );
				return true;
			} else if(inFolder == null || inFolder.trim().length() == 0 || outFolder == null || outFolder.trim().length() == 0) {
				System.out.println("Try \"java -jar spriteicons.jar --help\" for more information.");
				return false;
			}
			
			File infolder = new File(inFolder);
			File outfolder = new File(outFolder);
			
			recursive = cmd.hasOption("r");
			base64 = cmd.hasOption("b");
			
			// The URL is prefixed directly, so -u /static/ gives url('/static/spriteicons.png').
			// With both -u and -b neither branch fires, css stays empty and the URL is ignored.
			if(cmd.hasOption("u") && !cmd.hasOption("b")) {
				css = ".spriteicon {background-size: 100% auto; background-image: url('" + cmd.getOptionValue("u") + "spriteicons.png'); background-repeat: no-repeat;} ";
			}
			if(!cmd.hasOption("b") && !cmd.hasOption("u")) {
				css = ".spriteicon {background-size: 100% auto; background-image: url('spriteicons.png'); background-repeat: no-repeat;} ";
			}
			
			// call principal methods
			collectImages(infolder, recursive);
			// A folder with no usable images returns true without creating the output folder or
			// any file.
			if(imagesMap.size() > 0) {
				return writeStitchedImage(outfolder, base64);
			}
			
			return true;
		} catch (ParseException e) {
			System.out.println( e.getMessage() );
			return false;
		}
		
	}
	
	/**
	 * Non-directory entries are always read, and subdirectories only when recursive is set. Widths
	 * over 64 are scaled down first. Then 20, 24 and 32 are scaled up to 64 and 64 is kept as is,
	 * while any other width, such as 48, is not added.
	 */
	private void collectImages(File folder, boolean recursive) {
		if (folder.listFiles() != null) {
			for (File fileEntry : folder.listFiles()) {
		        if (fileEntry.isDirectory() && recursive) {
		            collectImages(fileEntry, recursive);
		        } else {
		        	if(!fileEntry.isDirectory()) {
	            		BufferedImage img = null;
	        			try {
	        				img = ImageIO.read(fileEntry);
	        				if(img != null) {
	        					int width = img.getWidth();
	        					if(width > 64) {
	        						// downscale icon to 64 pixels
	        						img = Scalr.resize(img, Scalr.Method.ULTRA_QUALITY, 64, Scalr.OP_ANTIALIAS);
	        						width = 64;
	        					}
	        					if(width == 20) {
		        					// upscale icon to 64 pixels
		        					addImgToMap(fileEntry, Scalr.resize(img, Scalr.Method.ULTRA_QUALITY, 64, Scalr.OP_ANTIALIAS), 64);
	        					} else if(width == 24) {
		        					// upscale icon to 64 pixels
		        					addImgToMap(fileEntry, Scalr.resize(img, Scalr.Method.ULTRA_QUALITY, 64, Scalr.OP_ANTIALIAS), 64);
	        					} else if(width == 32) {
		        					// upscale icon to 64 pixels
		        					addImgToMap(fileEntry, Scalr.resize(img, Scalr.Method.ULTRA_QUALITY, 64, Scalr.OP_ANTIALIAS), 64);
	        					} else if(width == 64) {
		        					// don't upscale icon
	        						addImgToMap(fileEntry, img, 64);
	        					}
	        				}
	        			} catch (IOException e) {
	        				// A read failure logs the path and skips only that file; the scan goes
	        				// on.
	        				System.out.println("Skipped " + fileEntry.getPath() + ": " + e.getMessage());
	        			}
		        	}
		        }
		    }
		}
	}
	
	private boolean writeStitchedImage(File folder, boolean base64) {
		// run calls this only when imagesMap is non-empty, and "64" is its only key, so this
		// lookup finds the icon map.
		int iconAmountPerSize = imagesMap.get("64").size();
		System.out.println("Processing "+iconAmountPerSize+" icons...");
		
		// For example, 10 icons give a 64 by 640 ARGB canvas.
		int maxHeight = iconAmountPerSize * 64;
		BufferedImage stitch = new BufferedImage(64, maxHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = stitch.createGraphics();
		generateImages(1, 64, 0, g);
		try {
			if(!folder.exists()) {
				folder.mkdirs();
			}
			if(!base64) {
				ImageIO.write(stitch, "png", new File(folder, "spriteicons.png"));
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(stitch, "png", baos );
				baos.flush();
				byte[] imageInByte = baos.toByteArray();
				baos.close();
				// The base rule is placed in front of the per-icon rules that generateImages
				// already appended.
				css = ".spriteicon {background-size: 100% auto; background-image: url(data:image/png;base64,"+new String(Base64.encode(imageInByte))+"); background-repeat: no-repeat;} " + css;
			}
			PrintWriter out = new PrintWriter(new File(folder, "spriteicons.css"));
			out.print(css);
			out.close();
			System.out.println("Successfully created icon sprites.");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
		
	private void generateImages(int iconsPerRow, int size, int initialOffsetY, Graphics2D g) {
		// One pass over the HashMap decides both where each tile is drawn and the position in its
		// CSS rules. The two therefore agree, although the order need not match the file order.
		Iterator<Map.Entry<String,BufferedImage>> it = imagesMap.get(String.valueOf(size)).entrySet().iterator();
	    int count = 0;
	    int offsetX = 0;
	    int offsetY = initialOffsetY;
	    while (it.hasNext()) {
	        Map.Entry<String,BufferedImage> e = it.next();
	        BufferedImage tile = e.getValue();
	        String[] file = e.getKey().split("\\.");
	        String name = file[0];
            // Offsets are scaled to the smaller variants with integer arithmetic. For the third
            // tile, offsetY 128 gives tiny 40, small 48, medium 64, large 128 and large.withtext
            // 134.
            css += ".spriteicon-" + name + ".tiny {background-position: -" + offsetX + "px -" + Math.round((offsetY*20)/64) + "px;} ";
            css += ".spriteicon-" + name + ".small {background-position: -" + offsetX + "px -" + Math.round((offsetY*24)/64) + "px;} ";
            css += ".spriteicon-" + name + ".medium {background-position: -" + offsetX + "px -" + Math.round(offsetY/2) + "px;} ";
            css += ".spriteicon-" + name + ".large {background-position: -" + offsetX + "px -" + (offsetY) + "px;} ";
            if(size == 64) {
            	css += ".spriteicon-" + name + ".large.withtext {background-position: -" + offsetX + "px -" + (offsetY + 6) + "px;} ";
            }
	        g.drawImage(tile, offsetX, offsetY, size, size, null);
	        // next image
	        count++;	
	        // count is already incremented, so with iconsPerRow 1 each tile moves Y down one size
	        // and resets X to 0.
	        if((count != 0) && ((count%iconsPerRow) == 0)) {
	            offsetY += size;
	            offsetX = 0;
	        } else {
	            if(count != 0) {
	                offsetX += size;
	            }
	        }
	    }
	}
	
	private void addImgToMap(File file, BufferedImage img, int width) {
		if(imagesMap.containsKey(Integer.toString(width))) {
			imagesMap.get(Integer.toString(width)).put(file.getName(), img);
		} else {
			HashMap<String,BufferedImage> hm = new HashMap<String,BufferedImage>();
			hm.put(file.getName(), img);
			imagesMap.put(Integer.toString(width), hm);
		}
	}
	
}
