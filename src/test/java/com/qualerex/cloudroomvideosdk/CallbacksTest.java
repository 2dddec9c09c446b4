/*
 * Checks the listener dispatchers. Events raised on a background thread, as the native side raises
 * them, must reach every registered listener exactly once, in registration order and on the main
 * thread, even when one listener throws. Listeners are dynamic proxies, or a CRMeetingCallback
 * subclass, that append tag, event and arguments to a shared log. fan raises every declared event
 * with made-up arguments and compares the log with what it sent.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualerex.SdkReset;
import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr.QualerexHttpFileMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import nativesdk.ShadowQualerexHttpFileMgr;
import nativesdk.ShadowQualerexQueue;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
	/**
	 * Holds the last arguments of each event, keyed by tag plus event name; it is static so
	 * QualerexVideoMgrTest can read replies through it.
	 */
	static final Map<String, Object[]> ARGS = new HashMap<>();
	final List<String> log = new ArrayList<>();

	/** Logs tag, event and arguments (and "@bg" off the main thread); throws after logging if fail. */
	static Object note(String tag, List<String> log, boolean fail, String name, Object... a) {
		// A listener run off the main looper gets an "@bg" suffix, so its entry can never match
		// the expected entries in fan.
		log.add(tag + name + Arrays.toString(a) + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@bg"));
		ARGS.put(tag + name, a);
		// Throwing only after the log entry is written lets a test see that the dispatcher still
		// called the listeners after this one.
		if (fail)
			throw new IllegalStateException();
		return null;
	}

	/** A listener noting each event it gets. */
	static <T> T rec(Class<T> c, String tag, List<String> log, boolean fail) {
		// Object methods are answered locally: equals by identity, toString with the tag, and
		// anything else, such as hashCode, with 1. This lets registries that compare or hash
		// listeners still work.
		return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> m.getDeclaringClass() != Object.class
				? note(tag, log, fail, m.getName(), a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("toString") ? tag : (Object) 1));
	}

	/**
	 * CRMeetingCallback is extended rather than proxied, since a proxy can only implement
	 * interfaces.
	 */
	class Meet extends CRMeetingCallback {
		final String t;
		final boolean fail;

		Meet(String t, boolean fail) {
			this.t = t;
			this.fail = fail;
		}

		void n(String name, Object... a) {
			note(t, log, fail, name, a);
		}

		public void notifyMediaStart(String u) {
			n("notifyMediaStart", u);
		}

		public void notifyMediaStop(String u, MEDIA_STOP_REASON r) {
			n("notifyMediaStop", u, r);
		}

		public void notifyMediaPause(String u, boolean p) {
			n("notifyMediaPause", u, p);
		}

		public void notifyMediaData(String u, int m) {
			n("notifyMediaData", u, m);
		}

		public void notifyMediaOpened(int m, Size sz) {
			n("notifyMediaOpened", m, sz);
		}

		public void notifyVideoData(UsrVideoId v, long d) {
			n("notifyVideoData", v, d);
		}
	}

	/** Raises every event of c on dispatcher d from another thread, as the native side does; each must reach the tags' listeners, in order, on the main thread only. */
	void fan(Class<?> c, Object d, String... tags) throws Exception {
		FutureTask<List<String>> f = new FutureTask<>(() -> {
			List<String> sent = new ArrayList<>();
			for (Method m : c.getMethods()) {
				// Only events declared by c itself are raised, and names containing "$" are
				// skipped.
				if (m.getDeclaringClass() != c || m.getName().contains("$"))
					continue;
				Class<?>[] ps = m.getParameterTypes();
				Object[] a = new Object[ps.length];
				// Arguments differ by position and by event. An int gets i+7, so an int in second
				// place is 8, and a string is the method name plus its index, such as
				// notifyMediaStart0. An enum takes its first constant, and any other type uses its
				// no-argument constructor.
				for (int i = 0; i < a.length; i++)
					a[i] = ps[i] == int.class ? (Object) (i + 7) : ps[i] == long.class ? (Object) 7L : ps[i] == boolean.class ? true
							: ps[i] == String.class ? m.getName() + i : ps[i].isEnum() ? ps[i].getEnumConstants()[0]
							: ps[i] == Size.class ? new Size(1, 2) : ps[i].getConstructor().newInstance();
				m.invoke(d, a);
				for (String t : tags)
					sent.add(t + m.getName() + Arrays.toString(a));
			}
			return sent;
		});
		// Drains work that setup left on the main looper before the background thread starts.
		shadowOf(Looper.getMainLooper()).idle();
		new Thread(f).start();
		List<String> sent = f.get();
		// Nothing may have arrived yet, because deliveries belong on the main looper, which has
		// not run since the events were raised.
		assertEquals("[]", log.toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Equal lists prove that each listener got each event once, in order, with no "@bg"
		// suffix.
		assertEquals(sent, log);
		log.clear();
	}

	@Before
	public void setUp() throws Exception {
		SdkReset.init("QUALEREX");
	}

	@Test // Queue events reach every QualerexQueue listener
	public void queueEventsReachListeners() throws Exception {
		QualerexQueue q = QualerexQueue.getInstance();
		q.registerCallback(rec(QualerexQueueCallback.class, "a", log, false));
		q.registerCallback(rec(QualerexQueueCallback.class, "b", log, false));
		fan(QualerexQueueCallback.class, ShadowQualerexQueue.callback, "a", "b");
	}

	@Test // HTTP file transfer events reach every QualerexHttpFileMgr listener
	public void httpFileEventsReachListeners() throws Exception {
		QualerexHttpFileMgr h = QualerexHttpFileMgr.getInstance();
		h.registerCallback(rec(QualerexHttpFileMgrCallback.class, "a", log, false));
		h.registerCallback(rec(QualerexHttpFileMgrCallback.class, "b", log, false));
		fan(QualerexHttpFileMgrCallback.class, ShadowQualerexHttpFileMgr.callback, "a", "b");
	}

	<T> void rules(Class<T> c, T a, T b, Consumer<T> reg, Consumer<T> unreg, Object d) throws Exception {
		reg.accept(a);
		reg.accept(b);
		reg.accept(b);
		fan(c, d, "a", "b");
		unreg.accept(b);
		fan(c, d, "a");
	}

	@Test // dispatchers: each event reaches each listener once, on the main thread; a throwing one stops none; unregister stops delivery
	public void dispatcherRules() throws Exception {
		Class<QualerexVideoMgrCallback> mc = QualerexVideoMgrCallback.class;
		QualerexVideoMgr m = QualerexVideoMgr.getInstance();
		rules(mc, rec(mc, "a", log, true), rec(mc, "b", log, false), m::registerCallback, m::unregisterCallback, MgrCallback.getInstance());
		Class<QualerexQueueCallback> qc = QualerexQueueCallback.class;
		QualerexQueue q = QualerexQueue.getInstance();
		rules(qc, rec(qc, "a", log, true), rec(qc, "b", log, false), q::registerCallback, q::unregisterCallback, ShadowQualerexQueue.callback);
		Class<QualerexHttpFileMgrCallback> hc = QualerexHttpFileMgrCallback.class;
		QualerexHttpFileMgr h = QualerexHttpFileMgr.getInstance();
		rules(hc, rec(hc, "a", log, true), rec(hc, "b", log, false), h::registerCallback, h::unregisterCallback, ShadowQualerexHttpFileMgr.callback);
		QualerexVideoMeeting v = QualerexVideoMeeting.getInstance();
		rules(CRMeetingCallback.class, new Meet("a", true), new Meet("b", false), v::registerCallback, v::unregisterCallback, MeetingCallback.getInstance());
	}
}
