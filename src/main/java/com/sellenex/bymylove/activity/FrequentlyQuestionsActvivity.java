/*
 * Reuses ServiceProcedulActivity, overriding only getFile to return "question".
 */
package com.sellenex.bymylove.activity;

/** 常见问题 */
public class FrequentlyQuestionsActvivity extends ServiceProcedulActivity {
	@Override
	protected String getFile() {
		return "question";
	}
}
