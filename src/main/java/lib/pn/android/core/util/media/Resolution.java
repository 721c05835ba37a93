/*
 * Holds int constants: aspect-ratio codes 0 for 4:3 and 1 for 16:9, and video qualities equal to
 * their line counts.
 */
package lib.pn.android.core.util.media;

public class Resolution {
	
	//Common aspect ratio
	public static final int RATIO_4_3 = 0;
	public static final int RATIO_16_9 = 1;
	
	//Common video resolution
	public static final int QUALITY_360P = 360;
	public static final int QUALITY_480P = 480;
	public static final int QUALITY_720P = 720;
	public static final int QUALITY_1080P = 1080;
}
