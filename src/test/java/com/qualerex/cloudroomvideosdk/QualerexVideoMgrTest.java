package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualerex.SdkReset;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QualerexVideoMgrTest {
	private final List<String> events = new ArrayList<String>();

	private QualerexVideoMgr.QualerexVideoMgrCallback listener() {
		return (QualerexVideoMgr.QualerexVideoMgrCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { QualerexVideoMgr.QualerexVideoMgrCallback.class }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(this, args);
					events.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
					return null;
				});
	}

	@Test
	public void loginReachesListenerOnMainThread() throws Exception {
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, SdkReset.init("QUALEREX"));
		QualerexVideoMgr.getInstance().registerCallback(listener());
		LoginDat dat = new LoginDat();
		dat.userID = "u1";
		QualerexVideoMgr.getInstance().login(dat);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[loginSuccess@main]", events.toString());
	}
}
