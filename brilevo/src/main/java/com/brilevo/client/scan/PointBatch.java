package com.brilevo.client.scan;

/** One batch of echo points (RGBA colors packed into an int, byte order R,G,B,A). */
public final class PointBatch {

	public final int anchorId;
	/**
	 * Each point takes four floats, so point n starts at data[n * 4].
	 */
	public final float[] data; // x, y, z, birth
	public final int[] colors;
	public int count;

	public PointBatch(int anchorId, int capacity) {
		this.anchorId = anchorId;
		this.data = new float[capacity * 4];
		this.colors = new int[capacity];
	}

	public boolean isFull() {
		return count >= colors.length;
	}

	/**
	 * This method does not check capacity, so callers must test isFull first or the indexing
	 * throws.
	 */
	public void add(float x, float y, float z, float birth, int rgba) {
		int i = count * 4;
		data[i] = x;
		data[i + 1] = y;
		data[i + 2] = z;
		data[i + 3] = birth;
		colors[count] = rgba;
		count++;
	}
}
