/*
 * A mutable holder for one effect choice, filled by setters. Both int ids stay 0 until set, and
 * locked starts as false, so an effect counts as unlocked unless setLocked(true) is called.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

/**
 * One avatar effect: its name (sent to the server), title, the raw id of its animation, the
 * drawable name and id of its ring, whether it is still locked, and the caption shown while it is.
 */
public class EffectInfoModel {
	private String name;
	private String title;
	/**
	 * This field holds the ring's drawable name; effect_circle_id holds the id looked up for it.
	 */
	private String circle;
	/**
	 * This is a resource id, 0 until set, which Android reads as no resource.
	 */
	private int effect_id;
	private int effect_circle_id;
	private boolean locked;
	private String text;

	public EffectInfoModel() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public int getEffect_id() {
		return effect_id;
	}

	public void setEffect_id(int effect_id) {
		this.effect_id = effect_id;
	}

	public int getEffect_circle_id() {
		return effect_circle_id;
	}

	public void setEffect_circle_id(int effect_circle_id) {
		this.effect_circle_id = effect_circle_id;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
