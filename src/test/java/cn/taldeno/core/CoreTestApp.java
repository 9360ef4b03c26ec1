package cn.taldeno.core;

import cn.taldeno.core.application.BaseApplication;

/** The smallest BaseApplication: its city is set by the test. */
public class CoreTestApp extends BaseApplication {

	public String city = "nanjing";

	@Override
	protected void onAppCreate() {
	}

	@Override
	protected void onAppDestroy() {
	}

	@Override
	public void onAppCancel() {
	}

	@Override
	public Class getRestartClass() {
		return null;
	}

	@Override
	public String getCityName() {
		return city;
	}
}
