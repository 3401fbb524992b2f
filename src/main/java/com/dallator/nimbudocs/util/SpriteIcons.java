/*
 * Command-line entry that runs SpriteIconCreator and ignores its result.
 */
package com.dallator.nimbudocs.util;

public class SpriteIcons {
	
	public static void main(String[] args) {
		SpriteIconCreator c = new SpriteIconCreator();
		c.run(args);
	}
	
}
