/*
 * BizFailure subtype, so the task classes handle it through their failure branch.
 */
package cn.obdara.exception;

public class TokenAuthExpire extends BizFailure {

	private static final long serialVersionUID = 1L;

	public TokenAuthExpire() {
		super();
	}
	public TokenAuthExpire(String status) {
		super(status);
	}

}
