package com.brilevo.client.scan;

import net.minecraft.util.Mth;

/**
 * Color scheme for one pulse: a flag for material tints and a three-tone distance gradient
 * (bright near body -> base -> deep sonar blue far away).
 */
public final class Palette {

	private final float[] near = new float[3];
	private final float[] main = new float[3];
	private final float[] far = new float[3];
	public final boolean materialTints;

	public Palette(int mainRgb, boolean materialTints) {
		this.materialTints = materialTints;
		unpack(mainRgb, main);
		// 62% toward white for the bright near-body tone.
		for (int i = 0; i < 3; i++) {
			near[i] = Mth.m_14179_(0.62f, main[i], 1.0f);
		}
		// 55% toward a deep marine blue for far surfaces.
		float[] deepBlue = {0.10f, 0.32f, 1.00f};
		for (int i = 0; i < 3; i++) {
			far[i] = Mth.m_14179_(0.55f, main[i], deepBlue[i]);
		}
	}

	/**
	 * Only the low 24 bits are read. For example, 0xFF8000 gives 1.0, 0.502 and 0.0.
	 */
	public static void unpack(int rgb, float[] out) {
		out[0] = ((rgb >> 16) & 0xFF) / 255.0f;
		out[1] = ((rgb >> 8) & 0xFF) / 255.0f;
		out[2] = (rgb & 0xFF) / 255.0f;
	}

	/** t in [0,1]: 0 = near body, 0.45 = scheme color, 1 = far horizon. */
	public void gradient(float t, float[] out) {
		t = Mth.m_14036_(t, 0.0f, 1.0f);
		// The two branches meet at 0.45, where the scheme color lies. For example, t = 0.7 takes
		// the second branch with k = 0.25/0.55 ≈ 0.45.
		if (t < 0.45f) {
			float k = t / 0.45f;
			for (int i = 0; i < 3; i++) {
				out[i] = Mth.m_14179_(k, near[i], main[i]);
			}
		} else {
			float k = (t - 0.45f) / 0.55f;
			for (int i = 0; i < 3; i++) {
				out[i] = Mth.m_14179_(k, main[i], far[i]);
			}
		}
	}

	public static void mix(float[] c, float r, float g, float b, float k) {
		c[0] = Mth.m_14179_(k, c[0], r);
		c[1] = Mth.m_14179_(k, c[1], g);
		c[2] = Mth.m_14179_(k, c[2], b);
	}

	/** Float color packed in vertex byte order (R,G,B,A). */
	public static int pack(float r, float g, float b, float a) {
		int ri = (int) (Mth.m_14036_(r, 0.0f, 1.0f) * 255.0f + 0.5f);
		int gi = (int) (Mth.m_14036_(g, 0.0f, 1.0f) * 255.0f + 0.5f);
		int bi = (int) (Mth.m_14036_(b, 0.0f, 1.0f) * 255.0f + 0.5f);
		int ai = (int) (Mth.m_14036_(a, 0.0f, 1.0f) * 255.0f + 0.5f);
		return ri | (gi << 8) | (bi << 16) | (ai << 24);
	}
}
