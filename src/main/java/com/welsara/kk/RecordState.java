/*
 * Recording lifecycle states. AppState.isActive treats STARTED and PAUSED as active and the other
 * two as inactive.
 */
package com.welsara.kk;

public enum RecordState {
	STOPPED, STARTED, PAUSED, SHOTTING
}
