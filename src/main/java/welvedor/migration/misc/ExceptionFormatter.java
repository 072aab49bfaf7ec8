/*
 * Formats one exception as newline-separated log text: an optional description, the exception
 * class name and message, each info line marked with "+ ", then the stack trace unless disabled.
 * setDescription and addInfo only store state; toString rebuilds the whole text on each call, so
 * infos added later appear in later calls.
 */
package welvedor.migration.misc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders an exception for the log: a description, the exception's class and message, any extra
 * info lines and, optionally, the stack trace.
 */
public class ExceptionFormatter
{
	private final Exception exception;
	private final boolean showStackTrace;
	private final List<String> infos = new ArrayList<>();
	private String description;
	
	public ExceptionFormatter(Exception exception)
	{
		this(exception, true);
	}
	
	public ExceptionFormatter(Exception exception, boolean showStackTrace)
	{
		this.exception = exception;
		this.showStackTrace = showStackTrace;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void addInfo(String info)
	{
		infos.add(info);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		if (description != null)
			sb.append(description).append("\n");
		
		sb.append("Exception: ").append(exception.getClass().getName()).append("\n");
		// A null message is appended as the text null, since StringBuilder.append writes a null
		// String that way.
		sb.append("Message: ").append(exception.getMessage()).append("\n");
		
		for (String info : infos)
		{
			sb.append("+ ").append(info).append("\n");
		}
		
		if (showStackTrace)
		{
			StringWriter trace = new StringWriter();
			exception.printStackTrace(new PrintWriter(trace));
			sb.append(trace);
		}
		
		return sb.toString();
	}
}
