/*
 * Prints to standard output an HTML table documenting the readable images directly inside one
 * folder. Each row holds the image scaled to 32 pixels as an inline base64 PNG data URI, its file
 * name up to the first dot, and a fixed description cell. main takes the folder from the first
 * argument or falls back to a built-in path, without recursion.
 */
package com.dallator.nimbudocs.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Base64;
import org.imgscalr.Scalr;

public class IconDocumenter {
	
	private static HashMap<String,HashMap<String,BufferedImage>> imagesMap = new HashMap<String,HashMap<String,BufferedImage>>();

	public static void main(String[] args) {
		File infolder = new File(args.length > 0 ? args[0] : "/Users/example.user/Documents/icons-document/");
		collectImages(infolder, false);
	}
	
	private static void collectImages(File folder, boolean recursive) {
		String html = "<html><body><table><tr><th>Icon</th><th>Action</th><th>Description</th></tr>";
		// listFiles returns null when the path is missing or not a directory; then only the empty
		// table is printed.
		if (folder.listFiles() != null) {
			for (File fileEntry : folder.listFiles()) {
		        if (fileEntry.isDirectory() && recursive) {
		            collectImages(fileEntry, recursive);
		        } else {
		        	if(!fileEntry.isDirectory()) {
	        			System.out.println("FILE: "+ fileEntry.getName());
	            		BufferedImage img = null;
	        			try {
	        				img = ImageIO.read(fileEntry);
	        				// ImageIO.read returns null for files it has no reader for, so those
	        				// files get no row.
	        				if(img != null) {
	        					img = Scalr.resize(img, Scalr.Method.ULTRA_QUALITY, 32, Scalr.OP_ANTIALIAS);
	        					ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        					ImageIO.write(img, "png", baos );
	        					baos.flush();
	        					byte[] imageInByte = baos.toByteArray();
	        					baos.close();
	        					String imgStr = "<img src=\"data:image/png;base64,"+new String(Base64.encode(imageInByte))+"\">";
	        					// Only the first dot-separated segment is kept, so "add.small.png"
	        					// becomes "add".
	        					html += "\n<tr><td>"+imgStr+"</td><td>"+fileEntry.getName().split("\\.")[0]+"</td><td>Desc</td></tr>";
	        				}
	        			} catch (IOException e) { }
		        	}
		        }
		    }
		}
		html += "</table></body></html>";
		System.out.println(html);
	}

}
