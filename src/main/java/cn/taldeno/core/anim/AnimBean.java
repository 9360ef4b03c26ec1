package cn.taldeno.core.anim;

/**
 * The enter and exit animations an activity plays when it finishes.
 */
public class AnimBean {

	private int enterAnim;
	private int exitAnim;

	public AnimBean(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}
}
