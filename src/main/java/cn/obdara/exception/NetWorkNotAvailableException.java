/*
 * Checked ZYException subtype that BizDataAsyncTask routes to its network-not-available handler
 * and toast.
 */
package cn.obdara.exception;

public class NetWorkNotAvailableException extends ZYException {

	public NetWorkNotAvailableException() {
		super();
	}
	
	public NetWorkNotAvailableException(String message) {				
		super(message);
	}
	
	public NetWorkNotAvailableException(Throwable e) {
		super(e);
	}
}
