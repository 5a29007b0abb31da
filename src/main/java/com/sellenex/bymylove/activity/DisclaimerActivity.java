/*
 * Supplies "disclaimer" as the file name that ServiceProcedulActivity asks for through getFile.
 */
package com.sellenex.bymylove.activity;

/** 免责声明 */
public class DisclaimerActivity extends ServiceProcedulActivity {
	@Override
	protected String getFile() {
		return "disclaimer";
	}
}
