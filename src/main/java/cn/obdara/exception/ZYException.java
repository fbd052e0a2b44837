/*
 * Checked base exception that doExecute() may throw; the task classes catch it along with its
 * subtypes.
 */
package cn.obdara.exception;

/**
 * Exception for business logic
 *
 */
public class ZYException extends Exception {
	
	public ZYException()
	{
		super();
	}

	public ZYException(Throwable e) {
		super(e);
	}
	
	public ZYException(String message) {				
		super(message);
	}

}
