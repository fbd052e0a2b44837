/*
 * BizFailure subtype, so the task classes handle it through their failure branch.
 */
package cn.obdara.exception;

public class TokenAuthFailure extends BizFailure {

	private static final long serialVersionUID = 1L;

	public TokenAuthFailure() {
		super();
	}
	public TokenAuthFailure(String status) {
		super(status);
	}

}
