package de.velmevel.toy.domain;

/**
 * A friendship as the friends list sees it: the friend, the names shown and the flags.
 */
public interface IFriendship {

	public boolean getBirthdayState();

	public boolean getCancelled();

	public void setCancelled(Boolean cancelled);

	public String getNickname();

	public void setNickname(String nickname);

	public Long getFriendUid();

	public User getUser();

	public CharSequence getDisplayNameShort();

	public Long getUserUid();
}
