// Stand-in for the B4J runtime library: raises <event>_tick on the message loop every interval while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import java.util.TimerTask;

public class Timer {
	private static final java.util.Timer clock = new java.util.Timer("timers", true);
	private BA ba;
	private String event;
	private long interval;
	private volatile TimerTask task;

	public void Initialize(BA ba, String eventName, long interval) {
		this.ba = ba;
		this.event = eventName.toLowerCase() + "_tick";
		this.interval = interval;
	}

	public synchronized void setEnabled(boolean enabled) {
		if (task != null)
			task.cancel();
		task = null;
		if (!enabled)
			return;
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				BA.post(() -> {
					if (task == this)
						ba.raiseEvent(Timer.this, event);
				});
			}
		};
		task = t;
		clock.schedule(t, interval, interval);
	}
}
