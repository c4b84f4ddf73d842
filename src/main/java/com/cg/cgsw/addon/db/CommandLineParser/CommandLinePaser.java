/*
 * Turns raw command-line arguments into a map from each ListenerParameter to its value. It joins
 * the arguments, splits them at the escape character and matches each token by prefix.
 */
package com.cg.cgsw.addon.db.CommandLineParser;

import java.util.HashMap;
import java.util.StringTokenizer;

public class CommandLinePaser {
	
	public static HashMap<ListenerParameter, String> parseArguments(String[] args) {
		HashMap<ListenerParameter, String> result = new HashMap<ListenerParameter, String>();
		if(args.length == 0) {
			return result;
		}	
		
		
		
		StringBuilder completeArguments = new StringBuilder("");
		for(String arg : args) {
			completeArguments.append(arg + " ");
		}
		// Example: {"/v", "conf"} joins to "/v conf ", which gives the single token "v conf ".
		// That token matches "v" and stores "conf". The slashes themselves are dropped.
		StringTokenizer splittedArguments = new StringTokenizer(completeArguments.toString(), ListenerParameter.ESCAPE_CHAR, false);
		
		while(splittedArguments.hasMoreElements()) {
			String arg = (String)splittedArguments.nextElement();
			for(ListenerParameter commandLineArgument : ListenerParameter.values()) {
				if(arg.startsWith(commandLineArgument.getParameter())) {
					String tempArg = arg.substring(commandLineArgument.getParameter().length());
					tempArg = tempArg.trim();
					// A later token with the same prefix overwrites the earlier value.
					result.put(commandLineArgument, tempArg);
				}
			}
		}					
		return result;
	}
}
