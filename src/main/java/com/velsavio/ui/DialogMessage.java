/*
 * Plain holder for one dialog's id, message, title and button labels; cancelable defaults true.
 */
package com.velsavio.ui;

class DialogMessage
{
	public DialogMessage(int msgId)
	{
		this.msgId = msgId;
		cancelable = true;
		message = null;
		title = null;
		buttonTitles = null;
	}

	public int msgId;
	public String message;
	public String title;
	public String[] buttonTitles;
	public boolean cancelable;
}
