/*
 * ZYException subtype that BizDataAsyncTask routes to its operation-timeout handler.
 */
package cn.obdara.exception;

public class OperationTimeOutException extends ZYException {
	public OperationTimeOutException() {
		super();
	}

	public OperationTimeOutException(String message) {
		super(message);
	}

	public OperationTimeOutException(Throwable e) {
		super(e);
	}
}
