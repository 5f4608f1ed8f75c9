package com.talvirex.dev.pointcall;

import java.io.File;
import java.io.FileWriter;

// The application's log: one line per SMS report, in the file given by Utils.getLogFile
public class LogsActivity
{
	// Append the line, with a line end, to the log file
	public static void write(File logFile, String line)
	{
		try
		{
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(line + "\n");
			writer.close();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
}
