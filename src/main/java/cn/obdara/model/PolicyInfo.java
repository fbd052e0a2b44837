/*
 * Pairs a policy with its comment info; both fields start null and change only through the
 * setters.
 */
package cn.obdara.model;

public class PolicyInfo extends BaseModel {
	private Policy					mPolicy;
	private AppCommentInfo		mPolicyComment;

	public Policy getPolicy() {
		return mPolicy;
	}

	public void setPolicy(Policy policy) {
		mPolicy = policy;
	}

	public AppCommentInfo getPolicyComment() {
		return mPolicyComment;
	}

	public void setPolicyComment(AppCommentInfo policyComment) {
		mPolicyComment = policyComment;
	}
}
