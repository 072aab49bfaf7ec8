/*
 * Tallies errors and warnings through increment calls and keeps the added messages in insertion
 * order; isSuccess is true only while both counts are zero.
 */
package welvedor.migration.misc;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects number of errors and warns.
 *
 */
public class ActivityReport implements IReport
{	
	private int errorCount;
	private int warnCount;
	private final List<String> messages;
	
	public ActivityReport()
	{
		messages = new ArrayList<>();
	}
	
	@Override
	public boolean isSuccess()
	{
		// For example, 0 errors and 1 warning gives a sum of 1, so the result is false.
		if (errorCount + warnCount < 1)
			return true;
		
		return false;
	}

	@Override
	public int getErrors()
	{
		return errorCount;
	}

	@Override
	public int getWarns()
	{
		return warnCount;
	}

	@Override
	public String[] getMessages()
	{
		// Each call builds a new array, so callers cannot alter the stored list.
		return messages.toArray(new String[messages.size()]);
	}

	@Override
	public void increaseErrCount()
	{
		errorCount++;
	}

	@Override
	public void increaseWarnCount()
	{
		warnCount++;
	}

	@Override
	public void addMessage(String message)
	{
		messages.add(message);
	}
	
	@Override
	public String toString()
	{
		return super.toString();
	}

}
