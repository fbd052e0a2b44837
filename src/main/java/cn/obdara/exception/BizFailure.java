/*
 * Unchecked business failure, caught by the task classes apart from ZYException.
 */
package cn.obdara.exception;

public class BizFailure extends RuntimeException {

	public BizFailure() {
		super();
	}
	public BizFailure(String status) {
		super(status);
	}

	

}
