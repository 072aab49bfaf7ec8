/*
 * Builds one multi-line text from an IReport and logs it in a single info call: a status header,
 * the warning and error totals, then each message prefixed with "-->".
 */
package welvedor.migration.misc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates reports based on a given {@link welvedor.migration.misc.IReport} object
 *
 */
public class ReportGenerator implements Runnable
{	
	// Logger
	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected final IReport report;
	
	public ReportGenerator(IReport report)
	{
		this.report = report;
	}
	
	@Override
	public void run()
	{
		StringBuilder sb = new StringBuilder("\n\n");
		sb.append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
		// Shows SUCCESS only when isSuccess holds; with ActivityReport this means zero warnings
		// and zero errors.
		sb.append("Migration Status Report: ").append(report.isSuccess() ? "SUCCESS!" : "FAILED!").append("\n");
		sb.append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
		sb.append("Total WARNS : ").append(report.getWarns()).append("\n");
		sb.append("Total ERRORS: ").append(report.getErrors()).append("\n");
		sb.append("\n");
		
		// The message block appears only when messages exist, so a report with warnings but no
		// messages gets no log-file hint.
		if (report.getMessages().length > 0)
		{
			// This calls getMessages again; with ActivityReport that copies the list a second
			// time.
			for (String message : report.getMessages())
			{
				sb.append("--> ").append(message).append("\n");
			}
			
			sb.append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
			
			if ((report.getWarns() + report.getErrors()) > 0)
			{
				sb.append("For a detailed report check the log files.").append("\n");
			}
		}

		log.info(sb.toString());
	}
}
