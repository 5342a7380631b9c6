/*
 * Plain mutable holder that FaceConversionUtil fills while reading the emoji file and that
 * FaceAdapter reads for each cell. A new instance is blank, with id 0 and a null code.
 */
package com.ixnovio.platform.dashboard.chat;

/**
 * One cell of the emoji panel: the drawable id of the face and the code that stands for it in the
 * text ("[code]"). A blank cell has id 0 and no code; the delete key has the id of
 * new_k9_face_del_icon and no code.
 */
public class ChatEmoji {
	private int id;
	private String character;

	public ChatEmoji() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
