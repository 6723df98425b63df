/*
 * Turns a stored attachment-type integer into a content kind. valueOf indexes values() by that
 * integer, so numbers map by declaration order: 2 gives Video.
 */
package de.velmevel.toy.domain;

public enum ContentType {
	Text(0),
	Image(1),
	Video(2),
	Musik(3),
	ItunesMusik(4),
	YouTube(5),
	Unknown(Integer.MAX_VALUE);

	private final int value;
	
	ContentType(int value) {
		this.value = value;
	}
	
	public int getValue(){
		return t();
	}
	
	public int t(){
		return this.value;
	}
	
	public static ContentType valueOf(Integer type) {
		if(type == null ) return Unknown;
		// 7 or more returns Unknown here; 6 reaches Unknown by position.
		if(type >= ContentType.values().length) return ContentType.Unknown;
		
		return ContentType.values()[type];
	}
	
	public static ContentType type(ContentEntry entry) {
		if(entry == null) return Unknown;
		
		return ContentType.valueOf(entry.getAttachmentType());
	}
}
