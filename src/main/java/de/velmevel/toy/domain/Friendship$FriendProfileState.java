package de.velmevel.toy.domain;

public enum Friendship$FriendProfileState{
	
	/**
	 * These numbers are what the state column holds.
	 */
	FriendProfileStateUnread(0),
	FriendProfileStateRead(1),
	FriendProfileStateOutDated(2), // old data 
	FriendProfileStateIncomplete(-1);
			
	private final int value;
	Friendship$FriendProfileState(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
	
	/**
	 * Unmatched numbers throw, so every stored value must appear above.
	 */
	public static Friendship$FriendProfileState value(int value){
		for(Friendship$FriendProfileState state : Friendship$FriendProfileState.values()){
			if(state.value == value){
				return state;
			}
		}
		throw new IllegalArgumentException("unknown value for FriendProfileState. v: " + value);
	}
}
