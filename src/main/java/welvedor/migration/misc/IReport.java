/*
 * The contract for the migration tally: tasks raise counters and add messages, and ReportGenerator
 * reads them.
 */
package welvedor.migration.misc;

public interface IReport
{
	public boolean isSuccess();
	public int getErrors();
	public int getWarns();
	public String[] getMessages();
	public void increaseErrCount();
	public void increaseWarnCount();
	public void addMessage(String message);
}
