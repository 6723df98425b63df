package de.velmevel.toy.domain;

/**
 * No explicit values; declaration order fixes each constant's ordinal.
 */
public enum ContentEntry$ContentEntryStatus {
		StatusUnread,
		StatusRead,
		StatusCreated,
		StatusSending,
		StatusSent,
		StatusHidden
	}
