/*
 * Holds one hot forum thread: its text fields, thumbnail, an effect string and four badge counters
 * with a total. The counters start with star at 1 and the rest at 0. Their setters do not update
 * total, so callers must invoke setSum after changing counts, or total keeps its old or explicitly
 * set value.
 */
package com.ixnovio.platform.dashboard.home;

public class HotThreadModel {
	private String effect;
	private String noteTime;
	private String noteReply;
	private String noteAuthor;
	private String noteUrl;
	private String noteViews;
	private String noteTitle;
	private String noteContent;
	
	public String getEffect() {
		return effect;
	}
	
	public void setEffect(String effect) {
		this.effect = effect;
	}
	private String thumb;
	/**
	 * Starting at 1 means a freshly built model sums to a total of 1.
	 */
	private int star = 1;
	private int moon = 0;
	private int sun = 0;
	private int crown = 0;
	/**
	 * Stays 0 until setSum or setTotal is called.
	 */
	private int total = 0;
	
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getMoon() {
		return moon;
	}
	public void setMoon(int moon) {
		this.moon = moon;
	}
	public int getSun() {
		return sun;
	}
	public void setSun(int sun) {
		this.sun = sun;
	}
	public int getCrown() {
		return crown;
	}
	public void setCrown(int crown) {
		this.crown = crown;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getNoteTime() {
		return noteTime;
	}
	public void setNoteTime(String noteTime) {
		this.noteTime = noteTime;
	}
	public String getNoteReply() {
		return noteReply;
	}
	public void setNoteReply(String noteReply) {
		this.noteReply = noteReply;
	}
	public String getNoteAuthor() {
		return noteAuthor;
	}
	public void setNoteAuthor(String noteAuthor) {
		this.noteAuthor = noteAuthor;
	}
	public String getNoteUrl() {
		return noteUrl;
	}
	public void setNoteUrl(String noteUrl) {
		this.noteUrl = noteUrl;
	}
	
	public String getNoteViews() {
		return noteViews;
	}

	public void setNoteViews(String noteViews) {
		this.noteViews = noteViews;
	}

	public String getNoteTitle() {
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	/**
	 * Overwrites any value given through setTotal. For example, star 1, moon 2, sun 0 and crown 3
	 * give a total of 6.
	 */
	public void setSum(){
		this.total = star + sun + moon + crown;
	}
}
