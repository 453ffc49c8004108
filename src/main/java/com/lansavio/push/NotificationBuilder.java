package com.lansavio.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one notification from a push payload Bundle and passes it to the listener. The context
 * and the inbox line list are static, so every instance shares them and they survive between
 * show() calls.
 */
class NotificationBuilder {
	private static Context appContext;
	private NotificationCompat.Builder builder;

	/**
	 * Holds the messages of consecutive inboxStyle pushes. It becomes null after any push without
	 * inboxStyle, so the stack restarts from empty.
	 */
	private static ArrayList<String> inboxLines;
	private NotificationBuildListener listener;

	/**
	 * Adds one action per entry of the actionBtns JSON array; each entry needs action, icon and
	 * title. An http or https action opens that URL; any other action is taken as an activity
	 * class name.
	 */
	private void addActionButtons(Bundle pushData) {
		// Buttons are Available from API 4.1 build 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return;

		if (pushData.containsKey("actionBtns")) {
			String btns = pushData.getString("actionBtns");
			try {
				JSONArray arr = new JSONArray(btns);

				for (int i = 0; i < arr.length(); i++) {
					JSONObject actionButton = arr.optJSONObject(i);
					Intent buttonIntent;
					if (actionButton.getString("action").startsWith("http://")
							|| actionButton.getString("action").startsWith("https://")) {
						buttonIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(actionButton.getString("action")));
						buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else {
						buttonIntent = new Intent(appContext, Class.forName(actionButton.getString("action")));
						// All button intents share request code 0. The index and the push's
						// pb_n_id in the action give each button of each push its own
						// PendingIntent under FLAG_UPDATE_CURRENT.
						buttonIntent.setAction("" + i + pushData.getString("pb_n_id"));
						buttonIntent.putExtras(pushData);
					}

					PendingIntent btnPIntent = PendingIntent
							.getActivity(
									appContext,
									0,
									buttonIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					int icon = ImageUtils.getIconId(actionButton.getString("icon"), appContext);

					builder.addAction(icon, actionButton.getString("title"), btnPIntent);
				}

			} catch (JSONException jsonException) {
				PushLog.error(jsonException.getLocalizedMessage());
				jsonException.printStackTrace();
			} catch (ClassNotFoundException e) {
				PushLog.error(e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the poll JSON: q is the question, t an optional title (default "Instant Poll"), s
	 * optional text (default "Swipe to vote") and a the answers, each with id, text and optional
	 * icon. Invalid JSON or a missing q or a is thrown to the caller; errors inside the answer
	 * list are only logged.
	 */
	private void addPollButtons(Bundle pushData) throws JSONException {
		// Buttons are Available from API 4.1 build 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return;

		if (pushData.containsKey("poll")) {
			PushLog.debug("POLL");
			String poll = pushData.getString("poll");
			JSONObject json = new JSONObject(poll);
			builder.setAutoCancel(true);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(json
					.getString("q"));
			builder.setStyle(style);
			builder.setContentText(json.getString("q"));

			if (json.has("t"))
				builder.setContentTitle(json.getString("t"));
			else
				builder.setContentTitle("Instant Poll");

			// The same s text goes through different builder calls before API 24 and from API 24
			// on.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
				builder.setContentInfo(json.has("s") ? json.getString("s")
						: "Swipe to vote");
			} else {
				builder.setSubText(json.has("s") ? json.getString("s")
						: "Swipe to vote");
			}

			String buttons = json.getString("a");

			try {
				JSONArray arr = new JSONArray(buttons);

				for (int i = 0; i < arr.length(); i++) {
					JSONObject button = arr.optJSONObject(i);
					PushLog.verbose("button:"+button+pushData.getString("pb_n_id"));

					Intent buttonIntent = new Intent(appContext, DefaultPushHandler.class);
					// The index and the push's pb_n_id go into the action, giving one
					// PendingIntent per answer of each poll, so FLAG_UPDATE_CURRENT never hands
					// one answer's button_id or payload to another.
					buttonIntent.setAction("com.lansavio.POLL_OPEN" + i + pushData.getString("pb_n_id"));
					// The whole payload travels as a nested Bundle under this key, next to
					// button_id.
					buttonIntent.putExtra("com.lansavio.POLL_OPEN", pushData);

					String buttonId = button.getString("id");
					buttonIntent.putExtra("button_id",buttonId);

					PendingIntent btnPIntent = PendingIntent
							.getBroadcast(
									appContext,
									i,
									buttonIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					// 0 stands for no icon when the answer has none.
					int icon = button.has("icon") ? ImageUtils.getIconId(button.getString("icon"), appContext) : 0;

					builder.addAction(icon, button.getString("text"), btnPIntent);
				}

			} catch (JSONException jsonException) {
				PushLog.error(jsonException.getLocalizedMessage());
				jsonException.printStackTrace();
			}
		}
	}

	/**
	 * Returns null below API 16, when neither BigPictureStyle nor bigPicture is set, or when the
	 * image can't be loaded; the caller then tries big text. With BigPictureStyle set, the image
	 * comes from imgUrl, not from that key's own value.
	 */
	private Notification buildBigPictureStyle(Bundle pushData, String pushMsg) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return null;

		String pictureUri;
		if (pushData.getString("BigPictureStyle") != null)
			pictureUri = pushData.getString("imgUrl");
		else if (pushData.getString("bigPicture") != null)
			pictureUri = pushData.getString("bigPicture");
		else
			return null;

		PushLog.info("Set Big Picture");
		Bitmap bitmap = ImageUtils.loadBitmap(pictureUri, appContext, -1);
		if (bitmap != null) {
			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();

			// customNotificationTitle wins over nTitle; with neither, the title already on the
			// builder stays.
			if (pushData.getString("customNotificationTitle") != null) {
				bigPicStyle.setBigContentTitle(pushData.getString("customNotificationTitle"));
				builder.setContentTitle(pushData.getString("customNotificationTitle"));
			} else if (pushData.getString("nTitle") != null) {
				bigPicStyle.setBigContentTitle(pushData.getString("nTitle"));
				builder.setContentTitle(pushData.getString("nTitle"));
			}

			// Set Summary to pushMsg when Summary is missing
			if (pushData.getString("summaryText") != null) {
				bigPicStyle.setSummaryText(pushData.getString("summaryText"));
			} else if (pushData.getString("nSumm") != null) {
				bigPicStyle.setSummaryText(pushData.getString("nSumm"));
			} else {
				bigPicStyle.setSummaryText(pushMsg);
			}

			bigPicStyle.bigPicture(bitmap);
			builder.setContentText(pushMsg);
			builder.setStyle(bigPicStyle);
			return builder.build();
		} else {
			return null;
		}
	}

	/**
	 * Returns null below API 16 or when bigText is absent. Any keepText value puts the message
	 * before the big text: "Hi" and "Details" give "Hi\n\nDetails". Title and summary use the same
	 * fallbacks as the big picture style.
	 */
	private Notification buildBigTextStyle(Bundle pushData, String pushMsg) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return null;

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

		if (pushData.getString("bigText") != null) {
			if (pushData.getString("keepText")!= null)
			{
				bigTextStyle.bigText(pushMsg+"\n\n"+pushData.getString("bigText"));
				PushLog.info(pushMsg+"\n\n"+pushData.getString("bigText"));
			}

			else
				bigTextStyle.bigText(pushData.getString("bigText"));

			if (pushData.getString("customNotificationTitle") != null) {
				bigTextStyle.setBigContentTitle(pushData.getString("customNotificationTitle"));
				builder.setContentTitle(pushData.getString("customNotificationTitle"));
			} else if (pushData.getString("nTitle") != null) {
				bigTextStyle.setBigContentTitle(pushData.getString("nTitle"));
				builder.setContentTitle(pushData.getString("nTitle"));
			}

			// Set Summary to pushMsg when Summary is missing
			if (pushData.getString("summaryText") != null) {
				bigTextStyle.setSummaryText(pushData.getString("summaryText"));
			} else if (pushData.getString("nSumm") != null) {
				bigTextStyle.setSummaryText(pushData.getString("nSumm"));
			} else {
				bigTextStyle.setSummaryText(pushMsg);
			}

			builder.setContentText(pushMsg);
			builder.setStyle(bigTextStyle);

			return builder.build();
		} else {
			return null;
		}
	}

	/**
	 * Parses and sets a custom-view to this notification.
	 *
	 * No custom view will be set unless {@code cl} is present in {@code n}.
	 * If {@code cl_l} names a layout resource, that layout is used; otherwise
	 * the default layout is filled with the values parsed from {@code n}.
	 *
	 * @param n The {@link Bundle} to parse from
	 * @param notificationBuilder The {@link androidx.core.app.NotificationCompat.Builder} to set the custom-view on
	 * @param pushMsg {@link String} representing the message to show as body
	 */
	private void setCustomView(Bundle n, NotificationCompat.Builder notificationBuilder, String pushMsg) throws Throwable {
		// Below API 16 no custom view is set. Anything thrown here is caught by buildNotification.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

		if(n.getString("cl")!=null)
		{
			Bitmap bitmap = null;
			// try to get background image
			String uri = n.getString("cl_bg", null);
			if(uri!=null)
				bitmap = ImageUtils.loadBackgroundBitmap(uri, appContext, -1);

			// try to get layout
			int layout_id = 0;
			// getIdentifier returns 0 for an unknown name, which falls through to the default
			// layout. A custom layout only gets title and body; the background image and colors
			// apply to the default layout alone.
			if(n.getString("cl_l")!=null)
				layout_id = appContext.getResources().getIdentifier(n.getString("cl_l"), "layout", appContext.getPackageName());

			// use the custom layout provided
			if(layout_id!=0)
			{
				RemoteViews customView = new RemoteViews(appContext.getPackageName(), layout_id);
				if(n.getString("nTitle")!=null)
					customView.setTextViewText(R.id.lansavio_cv_not_title, n.getString("nTitle"));
				else
					customView.setTextViewText(R.id.lansavio_cv_not_title, getAppName());
				customView.setTextViewText(R.id.lansavio_cv_not_body, pushMsg);
				notificationBuilder.setContent(customView);
			}
			// use a default layout
			else
			{
				// load default-layout
				RemoteViews customView = new RemoteViews(appContext.getPackageName(), R.layout.lansavio_not_layout);

				// set Title
				if(n.getString("nTitle")!=null)
					customView.setTextViewText(R.id.lansavio_cv_not_title, n.getString("nTitle"));
				else
					customView.setTextViewText(R.id.lansavio_cv_not_title, getAppName());

				// set Body
				customView.setTextViewText(R.id.lansavio_cv_not_body, pushMsg);

				// style title
				applyTextColor(customView, n, R.id.lansavio_cv_not_title, "tc", "lansavio_cl_title_color");

				// style body
				applyTextColor(customView, n, R.id.lansavio_cv_not_body, "bc", "lansavio_cl_body_color");

				// set image aligns
				String align = null;
				// img_align from the payload wins over the lansavio_cl_img_align string resource;
				// only "right" changes the layout.
				if(n.getString("img_align")!=null)
					align = n.getString("img_align");
				else
				{
					int align_res = appContext.getResources().getIdentifier("lansavio_cl_img_align", "string", appContext.getPackageName());
					if(align_res!=0)
						align = appContext.getResources().getString(align_res);
				}

				// For "right", the bitmap goes into the right-hand image view, which is made
				// visible; any other value puts it in the default image view.
				if("right".equals(align))
				{
					customView.setViewPadding(R.id.lansavio_cl_img_align_layout, -5000, 0, 0, 0);
					customView.setImageViewBitmap(R.id.lansavio_cl_img_align_right, bitmap);
					customView.setViewVisibility(R.id.lansavio_cl_img_align_right, View.VISIBLE);
					customView.setViewVisibility(R.id.lansavio_cl_img, View.GONE);
				} else
				{
					customView.setImageViewBitmap(R.id.lansavio_cl_img, bitmap);
				}

				notificationBuilder.setContent(customView);
			}
			// Clears any style here; the poll, big picture, big text and inbox steps that run
			// later can still set one.
			notificationBuilder.setStyle(null);
		}
	}

	/**
	 * Order matters: the base builder, sound, large icon, accent color and custom view come first,
	 * then buttons and poll, then the first of big picture, big text or plain/inbox that succeeds.
	 * setListener must have been called, since every path ends at the listener.
	 */
	private void buildNotification(Bundle pushData, String defaultTitle,
			String defaultMessage) {
		// Open the App, when notification is tapped, default action
		String packageName = appContext.getPackageName();
		// Tapping opens the app's launch activity in a fresh task.
		Intent resultIntent = new Intent(appContext.getPackageManager().getLaunchIntentForPackage(packageName));
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int smallIcon = getSmallIcon(pushData);
		int priority = getPriority(pushData);
		Bitmap bitmap = getLargeIcon(pushData);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			// From Android O a channel's sound is fixed, so each sound name gets its own channel
			// id: package "com.example.app" with sound "bell" gives "com.example.appbell".
			String channelId = appContext.getApplicationContext().getPackageName();

			if(pushData.containsKey("sound")) {
				String sound = (String) pushData.get("sound");
				channelId = appContext.getApplicationContext().getPackageName() + sound;
			}


			builder = new NotificationCompat.Builder(appContext,channelId);
			builder.setContentTitle(getAppName()).setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setPriority(priority).setContentIntent(contentIntent);
		}
		else {
			builder = new NotificationCompat.Builder(appContext);
			builder.setContentTitle(getAppName()).setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setPriority(priority).setContentIntent(contentIntent);
		}
		// The sound name is looked up as a raw resource of the app; an unknown name falls back to
		// Notification.DEFAULT_SOUND.
		if (pushData.containsKey("sound")) { //get the notification sound if provided
			int resId = appContext.getResources().getIdentifier(pushData.getString("sound"), "raw", packageName);
			if (resId != 0) {
				Uri sound = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + resId);
				PushLog.debug("Detected notification sound:" + pushData.getString("sound") + sound);
				if (sound != null)
					builder.setSound(sound);
			} else {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}

		if (bitmap != null) {
			PushLog.debug("Settings large Icon to" + bitmap);
			builder.setLargeIcon(bitmap);
		}

		builder.setContentIntent(contentIntent);

		// accColor is parsed as hex and cut to its low 32 bits as ARGB: "FF2196F3" gives
		// -14575885, while six digits leave alpha 0. A missing or non-hex value is caught here,
		// and the color stays unset.
		try {
			// set accentcolor
			BigInteger bi = new BigInteger(pushData.getString("accColor"), 16);
			int notificationAccentColor = bi.intValue();
			builder.setColor(notificationAccentColor);
		}catch(Throwable t){
			PushLog.error("Error parsing the color: "+t.getLocalizedMessage());
		}

		// A failing custom view is only logged, so the notification is still built.
		try {
			// set customview
			setCustomView(pushData,builder,defaultMessage);
		} catch (Throwable t) {
			PushLog.error("Error while setting the custom-view: "+t.getLocalizedMessage());
		}

		// Handle Notification Action Buttons
		addActionButtons(pushData);

		//  Handle Instant poll buttons
		if (pushData.containsKey("poll"))
		{
			// On success the poll question replaces the message for every style below; on failure
			// the original message stays.
			try {
				addPollButtons(pushData);
				String poll = pushData.getString("poll");
				JSONObject json = new JSONObject(poll);
				defaultMessage = json.getString("q");
			} catch (JSONException e) {
				PushLog.error("Error generating poll-buttons: "+e.getLocalizedMessage());
				e.printStackTrace();
			}
		}

		// Set BigPicture
		final Notification notificationWithBigPicture = buildBigPictureStyle(pushData, defaultMessage);
		// Returns early, so the defaultTitle and inbox handling below never apply to big picture
		// or big text.
		if (notificationWithBigPicture != null) {
			listener.onNotificationReady(notificationWithBigPicture);
			return;
		}

		// Set BigText
		final Notification notificationWithBigText = buildBigTextStyle(pushData, defaultMessage);
		if (notificationWithBigText != null) {
			listener.onNotificationReady(notificationWithBigText);
			return;
		}

		// Add Custom Title
		if(defaultTitle != null && !defaultTitle.isEmpty()) builder.setContentTitle(defaultTitle);

		// Show last 7 InboxLines
		if (pushData.getString("inboxStyle") != null) {

			// The summary is summaryText, else nLocale, else this default; three lines give "3 new
			// notifications.".
			String summary = "new notifications.";
			if (pushData.getString("summaryText") != null)
				summary = pushData.getString("summaryText");
			else if (pushData.getString("nLocale") != null)
				summary = pushData.getString("nLocale");

			NotificationManagerCompat.from(appContext).cancelAll();
			builder.setNumber(inboxLines.size()); // number of InboxLines/messages

			// Only the last 7 lines are shown: with 10 stored, indices 3 to 9. A single line is
			// shown as plain text. The list is non-null here because show() added this message
			// before building.
			if (inboxLines.size() > 1) {
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
				int firstLine = inboxLines.size() - 7;
				for (int i = (firstLine > 0) ? firstLine : 0; i < inboxLines.size(); i++) {
					style.addLine(inboxLines.get(i));
				}

				style.setSummaryText(inboxLines.size() + " " + summary);
				builder.setStyle(style);
			} else {
				builder.setContentText(inboxLines.get(0));
			}
		} else {
			builder.setContentText(defaultMessage);
		}

		Notification notification = builder.build();

		listener.onNotificationReady(notification);
	}

	/**
	 * Returns a large icon as {@link Bitmap} for the notification.
	 *
	 * @param notificationData The {@link Bundle} representing the notification-data
	 * @return the {@link Bitmap} to display as large icon
	 */
	private Bitmap getLargeIcon(Bundle notificationData) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return null;

		// lIco wins over largeIcon; with neither, the resource name ic_lansavio_licon is tried.
		String largeIconName = notificationData.getString((notificationData.getString("lIco")==null) ? "largeIcon" : "lIco");
		if (largeIconName == null) {
			largeIconName = "ic_lansavio_licon";
		}
		// Fallback size; the system large icon height replaces it on every version that reaches
		// this line.
		int largeIconSize = 64;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// need to get the height for this Android version
			largeIconSize = (int) (appContext.getResources().getDimension(android.R.dimen.notification_large_icon_height));
		}
		Bitmap largeIcon = ImageUtils.loadBitmap(largeIconName, appContext, largeIconSize);
		if (largeIcon != null) {
			return largeIcon;
		}
		return null;
	}

	/**
	 * Returns an id representing a small icon for the notification.
	 *
	 * @param notificationData  The {@link Bundle} from the notification
	 * @return the id for the small icon to use
	 */
	private int getSmallIcon(Bundle notificationData) {
		// Lookup order is sIco or customIcon, then the ic_stat_lansavio_sicon and
		// white_notification_icon drawables, then a system icon, so the result is never 0.
		int smallIconId = ImageUtils.getIconId(notificationData.getString((notificationData.getString("sIco")==null) ? "customIcon" : "sIco"), appContext);
		// use provided custom icon over default app icon
		if(smallIconId!=0)
			return smallIconId;
		// resolve lansavio_sicon via appContext
		smallIconId = appContext.getResources().getIdentifier("ic_stat_lansavio_sicon", "drawable", appContext.getPackageName());
		if(smallIconId!=0)
			return smallIconId;
		// resolve white_notification_icon via appContext
		smallIconId = appContext.getResources().getIdentifier("white_notification_icon", "drawable", appContext.getPackageName());
		if(smallIconId!=0)
			return smallIconId;
		//return default icon
		return android.R.drawable.ic_popup_reminder;
	}

	/**
	 * Returns the name of the app set in the {@link android.content.pm.ApplicationInfo}.
	 *
	 * If no name could be resolved this method will return the string "Unknown"
	 *
	 * @return the applications name
	 */
	private static CharSequence getAppName() {
		CharSequence appName;
		try {
			// Resolve the name via resources
			int stringId = appContext.getApplicationInfo().labelRes;
			appName = appContext.getString(stringId);
		} catch(Resources.NotFoundException nfe) {
			// Resolve the name via package-manager
			try {
				final PackageManager packageManager = appContext.getPackageManager();
				ApplicationInfo info = packageManager.getApplicationInfo(appContext.getApplicationInfo().packageName, 0);
				appName = packageManager.getApplicationLabel(info);
			} catch(PackageManager.NameNotFoundException pnfe) {
				appName = "Unknown";
			}
		}
		return appName;
	}

	/**
	 * Returns the notification-priority to use as defined in the payload in
	 * 'priority'. Will be 0 if nothing was found.
	 *
	 * @return The priority of the notification as value from
	 *         {@link android.app.Notification}
	 */
	static int getPriority(Bundle n) {
		// Accepts the numbers -2 to 2 or the names min, low, default, high and max, ignoring case;
		// anything else gives PRIORITY_DEFAULT.
		if (n.containsKey("priority")) {
			String priStr = n.getString("priority");
			if(priStr.equalsIgnoreCase("1")||priStr.equalsIgnoreCase("high"))
				return Notification.PRIORITY_HIGH;
			else if (priStr.equalsIgnoreCase("-1")||priStr.equalsIgnoreCase("low"))
				return Notification.PRIORITY_LOW;
			else if (priStr.equalsIgnoreCase("-2")||priStr.equalsIgnoreCase("min"))
				return Notification.PRIORITY_MIN;
			else if (priStr.equalsIgnoreCase("0")||priStr.equalsIgnoreCase("default"))
				return Notification.PRIORITY_DEFAULT;
			else if (priStr.equalsIgnoreCase("2")||priStr.equalsIgnoreCase("max"))
				return Notification.PRIORITY_MAX;
		}

		return Notification.PRIORITY_DEFAULT;
	}

	/**
	 * Parses and returnes the value from {@code colorName} in {@code n}
	 * @param n The {@link Bundle} to get the value from
	 * @param colorName the name of the attribute to get
	 * @return an {@link Integer} value generated from the hex data if found. Returns {@code null} if nothing could be found or an error occurred
	 */
	private static Integer parseColor(Bundle n, String colorName) {
		try {
			if (n != null && n.getString(colorName) != null) {
				// Hex becomes an int that keeps the low 32 bits, read as ARGB: "FFFF0000" is
				// opaque red, while "FF0000" has alpha 0.
				BigInteger color = new BigInteger(n.getString(colorName), 16);
				return color.intValue();
			} else {
				return null;
			}
		} catch (Throwable t) {
			PushLog.error("Can't generate color correctly: " + t.getLocalizedMessage());
		}
		return null;
	}

	/***
	 * Sets the Text-Color for the first value found in the follwoing order:
	 * 1. HEX-Value from {@code n} (from {@code valueName})
	 * 2. Color-value from resources (via {@code fallbackResName})
	 * 3. there will be no value set if no value was found
	 *
	 * @param view the view to apply the color to
	 * @param n the bundle to get the color from
	 * @param elementId the ressource-id for the text-view
	 * @param valueName the name to find the provided value in {@code n}
	 * @param fallbackResName the name of the fallback resource to find in the app's color resources
	 */
	private static void applyTextColor(RemoteViews view, Bundle n, int elementId, String valueName, String fallbackResName) {

		Integer color = parseColor(n, valueName);
		if(color!=null) {
			view.setTextColor(elementId, color);
		} else {
			int colorId = appContext.getResources().getIdentifier(fallbackResName, "color", appContext.getPackageName());
			if (colorId==0) return;
			int colorCode = ColorUtils.getColor(appContext, colorId);
			view.setTextColor(elementId, colorCode);
		}
	}

	void show(Context ctx, Bundle pushData, String defaultTitle, String defaultMessage) {
		// Each inboxStyle push adds its message to the shared list; a push without it drops the
		// list.
		if (pushData.getString("inboxStyle") != null) {
			if (inboxLines == null) {
				inboxLines = new ArrayList<>();
			}
			inboxLines.add(defaultMessage);
		} else {
			inboxLines = null;
		}
		// Set before building, since every helper reads the static context.
		appContext = ctx;
		buildNotification(pushData, defaultTitle, defaultMessage);
	}

	void setListener(NotificationBuildListener listener) {
		this.listener = listener;
	}
}
