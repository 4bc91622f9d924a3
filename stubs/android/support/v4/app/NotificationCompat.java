package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the Android support library's NotificationCompat of the releases after r7, which
 * no registry serves (r7, the one served, has no setStyle, build or BigTextStyle): a notification
 * made with the platform's Notification.Builder.
 */
public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	/** A notification that shows its whole text when expanded. */
	public static class BigTextStyle {

		CharSequence bigText;

		public BigTextStyle bigText(CharSequence text) {
			bigText = text;
			return this;
		}
	}
}
