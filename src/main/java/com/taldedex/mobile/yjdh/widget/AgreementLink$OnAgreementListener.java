package com.taldedex.mobile.yjdh.widget;

/**
 * Gets the new checkbox state on every toggle.
 */
public interface AgreementLink$OnAgreementListener
{
	public void onAgreeChanged(boolean bIsAgreen);
}
