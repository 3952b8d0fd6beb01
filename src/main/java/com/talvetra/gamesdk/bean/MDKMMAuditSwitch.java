/*
 * Serializable holder for two int state flags, edit and discuss, read and written through plain
 * accessors; both stay 0 until set.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

public class MDKMMAuditSwitch implements Serializable {

	private int editState;

	private int discussState;
	
	public MDKMMAuditSwitch() {
	}
	public int getEditState() {
		return editState;
	}
	public void setEditState(int editState) {
		this.editState = editState;
	}
	public int getDiscussState() {
		return discussState;
	}
	public void setDiscussState(int discussState) {
		this.discussState = discussState;
	}
}
