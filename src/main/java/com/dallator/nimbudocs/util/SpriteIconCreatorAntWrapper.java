/*
 * Exposes the sprite options as setters and turns them into the same argument array the command
 * line uses. It then runs a fresh SpriteIconCreator and throws a plain Exception when run reports
 * failure.
 */
package com.dallator.nimbudocs.util;

import java.util.ArrayList;
import java.util.List;

public class SpriteIconCreatorAntWrapper {
	
	/**
	 * Both folders default to ".", so run receives two positional arguments unless a setter blanks
	 * one.
	 */
	private String inputDirectory = ".";
	private String outputDirectory = ".";
	private String cssImageUrl = "";
	private boolean embedAsBase64 = false;
	private boolean recursive = false;
	
	public void execute() throws Exception {
		SpriteIconCreator sic = new SpriteIconCreator();
		if(!sic.run(getArgs())) {
			throw new Exception();
		}
	}
	
	private String[] getArgs() {
		List<String> args = new ArrayList<String>();
		if(embedAsBase64) {
			args.add("-b");
		}
		if(recursive) {
			args.add("-r");
		}
		if(cssImageUrl != null && !cssImageUrl.equals("")) {
			args.add("-u");
			args.add(cssImageUrl);
		}
		// Options come first and folders last. An empty input folder with a set output folder
		// moves the output into the input slot, so run returns false and execute throws.
		if(inputDirectory != null && !inputDirectory.equals("")) {
			args.add(inputDirectory);
		}
		if(outputDirectory != null && !outputDirectory.equals("")) {
			args.add(outputDirectory);
		}
		return args.toArray(new String[args.size()]);
	}
	
	public void setInputDirectory(String inputDirectory) {
		this.inputDirectory = inputDirectory;
	}
	
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
	
	public void setCssImageUrl(String cssImageUrl) {
		this.cssImageUrl = cssImageUrl;
	}
	
	public void setEmbedAsBase64(boolean embedAsBase64) {
		this.embedAsBase64 = embedAsBase64;
	}
	
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
}
