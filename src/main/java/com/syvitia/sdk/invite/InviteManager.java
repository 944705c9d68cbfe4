/*
 * Runs the invite flow for an Android activity. The static invite overloads write the locale,
 * activity, invite id, title, content and game id into one shared instance, then launch
 * FriendInviteActivity. addRecommend fills a container with template buttons, and tapping one runs
 * doInvite on a new thread to send a share intent, a chooser or a named SDK activity.
 * addMoreInvate offers every plain-text share target that no template already covers. invite must
 * run first, because the other methods read the locale, title and content it stores.
 */
package com.syvitia.sdk.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class InviteManager {
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	/**
	 * Created eagerly and shared, so each invite call overwrites the values a previous call left.
	 */
	private static InviteManager instance = new InviteManager();
	public static int INVITE_FACEBOOK=200;

	/**
	 * addRecommend appends here and nothing clears it, so isRecommend compares against every panel
	 * built so far.
	 */
	private ArrayList<InviteElement> recommend = new ArrayList<InviteElement>();
	
	String title;
	String content;
	int inviteId;
	String gameId;
	public Activity context;
	InvitePanel invatePanel;
	public String caption;
	public String image;
	public String link;
	public String description;
	
	Locale mLocale;

	/**
	 * Nothing in this class assigns it, so getScreenOrientation returns 0, the value of
	 * ORIENTATION_LANDSCAPE.
	 */
	private int screenOrientation;
	private InviteManager() {
	}

	private void setContext(Activity acontext) {
		context = acontext;
	}

	/**
	 * locale must be non-null, since its country is printed before anything is stored. The
	 * screenOrientation argument is not kept.
	 */
	public static void invite(Activity context, Locale locale,
			int screenOrientation, String title, String content, int inviteId,String gameID) {
		System.out.println("country------");
		System.out.println(locale.getCountry());
		InviteManager.getInstance().setLocale(locale);
		InviteManager.getInstance().setContext(context);
		InviteManager.getInstance().setInviteId(inviteId);
		InviteManager.getInstance().setTitle(title);
		InviteManager.getInstance().setContent(content);
		InviteManager.getInstance().setGameID(gameID);
		// Runs after every setter, so the shared instance already holds this call's values when
		// the activity starts.
		InviteManager.getInstance().startInviteActivity();
	}

	/**
	 * inviteId 0 makes InviteParseFromXml.initTemplates read the R.xml.invite template.
	 */
	public static void invite(Activity context, Locale locale, String title,
			String content,String gameID) {
		invite(context, locale, 0, title, content, 0,gameID);
	}

	/**
	 * A nonzero inviteId makes initTemplates read R.xml.inviteoldfriends instead of R.xml.invite.
	 */
	public static void invite(Activity context, Locale locale, String title,
			String content,int inviteId, String gameID) {
		System.out.println("invite inviteid "+inviteId);
		invite(context, locale, 0, title, content, inviteId,gameID);
	}
	/**
	 * Uses the device's default locale, so templates are filtered by its country.
	 */
	public static void invite(Activity context, String title, String content, String gameID) {
		invite(context, Locale.getDefault(), 0, title,
				content, 0,gameID);
	}
	private void startInviteActivity() {
		System.out.println("inviteManager startInviteActivity inviteid is"+ getInviteId());
		Intent intent = new Intent(context, FriendInviteActivity.class);
		// The invite id doubles as the request code, so the caller's onActivityResult sees the
		// same number.
		context.startActivityForResult(intent, getInviteId());
	}
	public interface InviteResultListener {
		public static final int CODE_SUCCESS = 1;
		public static final int CODE_FAIL = 0;

		public void onInviteResult(int resultCode);
	}

	public static InviteManager getInstance() {
		return instance;
	}

	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	public int getInviteId() {
		return inviteId;
	}

	public String getGameID(){
		return gameId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setInviteId(int id) {
		System.out.println("inviteid is "+ id);
		this.inviteId = id;
	}
	
	public void setGameID(String gameID) {
		this.gameId = gameID;
	}

	public void setLocale(Locale mLocale) {
		this.mLocale = mLocale;
	}

	public String getCaption() {
		return caption;
	}
	public String getImage(){
		return image;
	}
	public String getLink() {
		return link;
	}
	public String getDescription() {
		return description;
	}
	
	/**
	 * Requires a prior invite call, because getLocale() is null until then and getCountry would
	 * throw. Parser exceptions from the template XML propagate to the caller.
	 */
	void addRecommend(Activity context, LinearLayout layoutCotainer)
			throws ParserConfigurationException, SAXException, IOException {
		this.context = context;
		System.out.println("addrecommend");
		System.out.println(getLocale().getCountry());
		invatePanel = new InvitePanel(context,
				layoutCotainer,getLocale().getCountry());

		invatePanel.setListener(new OnInviteListener() {
			@Override
			public void onInvite(final InviteElement element) {
				// doInvite runs off the UI thread, which is why its toasts go through
				// showToastOnUi.
				new Thread(new Runnable() {
					@Override
					public void run() {
						doInvite(element);
					}
				}).start();
			}
		});
		recommend.addAll(invatePanel.getElements());
	}

	// 判断标签里的包的名字是否是系统app列表的包名
	private boolean isRecommend(ResolveInfo resolveInfo) {
		for (InviteElement e : recommend) {
			if (!TextUtils.isEmpty(e.packageName)) {
				if (e.packageName.equals(resolveInfo.activityInfo.packageName)) {
					return true;
				}
			} else {
				List<ResolveInfo> resolveInfos = getResolveInfoByType(e);
				for (ResolveInfo info : resolveInfos) {
					if (resolveInfo.activityInfo.packageName
							.equals(info.activityInfo.packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Apps are keyed by their label, so two targets with the same label keep only the last one.
	 * HashMap order makes the dialog order unspecified.
	 */
	void addMoreInvate() {
		final Map<String, ResolveInfo> appInfo = new HashMap<String, ResolveInfo>();
		List<ResolveInfo> shareApps = getShareTargets();

		final List<InviteElement> elements = new ArrayList<InviteElement>();
		if (shareApps.size() > 0) {

			for (int i = 0; i < shareApps.size(); i++) {
				final ResolveInfo resolveInfo = shareApps.get(i);
				String appName = resolveInfo.activityInfo.applicationInfo
						.loadLabel(context.getPackageManager()).toString();

				if (!isRecommend(resolveInfo)) {
					// Targets already shown as template buttons are left out of this list.
					appInfo.put(appName, resolveInfo);
				}
			}

			for (Map.Entry<String, ResolveInfo> entry : appInfo.entrySet()) {
				InviteElement element = new InviteElement();
				element.name = entry.getKey();
				Drawable icon = entry.getValue().activityInfo
						.loadIcon(context.getPackageManager());
				element.icon = toBitmap(icon);
				elements.add(element);
			}
		} else {
			// Shown when the device has no plain-text share target at all.
			Toast.makeText(context.getApplicationContext(),
					R.string.friend_invate_no_app, Toast.LENGTH_SHORT).show();
			return;
		}

		// Shown when share targets exist but every one was already covered by a template.
		if (appInfo.size() < 1) {
			Toast.makeText(context.getApplicationContext(),
					R.string.friend_invate_no_app, Toast.LENGTH_SHORT).show();
			return;
		}

		// which indexes elements, and elements was built from appInfo's entries, so its name maps
		// back to the right ResolveInfo.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// createShare puts only content into EXTRA_TEXT. The title is passed but not sent.
				createShare(title, content,
						appInfo.get(elements.get(which).name));
				dialog.cancel();
			}
		};

		new AlertDialog.Builder(context)
				.setTitle(R.string.friend_invite_send_via)
				.setAdapter(
						new MyAdapter(context, R.layout.listitem_invite_more,
								elements), onClickListener).show();
	}

	/**
	 * Lists every activity that accepts ACTION_SEND with text/plain.
	 */
	private List<ResolveInfo> getShareTargets() {
		// 获得所有发送文本的Activity
		Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager packageManager = context.getPackageManager();

		return packageManager.queryIntentActivities(intent, 0);
	}

	private List<ResolveInfo> getResolveInfoByType(InviteElement element) {
		Intent intent = new Intent(element.action, null);
		intent.setType(element.type);

		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * A drawable that is not a bitmap is drawn onto a new ARGB bitmap. Sizes are clamped to at
	 * least 1 because shapes and colours report -1 as their intrinsic size.
	 */
	private static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	/**
	 * Posts the toast to the UI thread, so doInvite can call it from its worker thread.
	 */
	private void showToastOnUi(final String text) {
		final Activity a = context;
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(a, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Targets the exact activity from the chosen ResolveInfo. NEW_TASK lets it open as its own
	 * task, and any failure is only printed.
	 */
	private void createShare(String title, final String content,
			ResolveInfo resolver) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(
					resolver.activityInfo.packageName, resolver.activityInfo.name));
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty title or content is replaced by string resources and written back into the shared
	 * fields, so later invites keep those defaults. Routing: a non-empty sdk starts that class, no
	 * packageName opens a chooser, and a packageName sends straight to that package.
	 */
	private void doInvite(final InviteElement element) {
		if (TextUtils.isEmpty(content)) {
			content = context.getString(R.string.friend_invite_text);
		}

		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.friend_invite_subject);
		}

		if (TextUtils.isEmpty(element.sdk)) {
			// 标签没有package属性
			if (TextUtils.isEmpty(element.packageName)) {
				Intent intent = new Intent(element.action, null);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// Adds the sms_body extra, which SMS apps read instead of EXTRA_TEXT.
				intent.putExtra("sms_body", content);
				if (!TextUtils.isEmpty(element.type)) {
					intent.setType(element.type);
				}
				try{
					context.startActivity(Intent.createChooser(intent,
							context.getString(R.string.friend_invite_send_via)));
				}catch(Exception e){
					showToastOnUi(
							context.getString(R.string.friend_invite_app_uninstall,element.name));
				}
			}else{
				Intent intent = new Intent(element.action, null);
				intent.setType(element.type);
				// setPackage limits resolution to that package. If it is not installed,
				// startActivity throws, and the catch shows the uninstalled toast.
				intent.setPackage(element.packageName);
				intent.putExtra(Intent.EXTRA_TEXT,
						content);
				try{
					context.startActivity(intent);
				}catch (Exception e) {
					showToastOnUi(
							context.getString(R.string.friend_invite_app_uninstall,element.name));
					e.printStackTrace();
				}
			}
		} else {
			try {
				// sdk holds a fully qualified class name that is loaded by reflection. Its result
				// comes back with inviteId as the request code.
				Intent intent = new Intent(context, Class.forName(element.sdk));
				context.startActivityForResult(intent, inviteId);
			} catch (ClassNotFoundException e) {
				showToastOnUi("Please check" + element.name
						+ "SDK class path is correct!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflates a fresh row for each position without reusing convertView. The row layout must
	 * contain android.R.id.text1 and R.id.icon.
	 */
	class MyAdapter extends ArrayAdapter<InviteElement> {
		int res = 0;
		Context context;

		public MyAdapter(Context context, int resource,
				List<InviteElement> objects) {
			super(context, resource, objects);

			res = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view;
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(res, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			final InviteElement data = getItem(position);
			TextView textView = ((TextView) view.findViewById(android.R.id.text1));
			textView.setTextColor(Color.DKGRAY);
			textView.setText(data.name);
			((ImageView) view.findViewById(R.id.icon))
					.setImageBitmap(data.icon);
			return view;
		}
	}

	int getScreenOrientation() {
		return screenOrientation;
	}

	public Locale getLocale() {
		return mLocale;
	}

	/**
	 * Fetches an XML document over HTTP for the current game id and returns the text of the first
	 * element named node. It does network I/O on the calling thread, which Android rejects on the
	 * main thread. It returns null on parser, IO or SAX failure, and an empty string when node is
	 * absent, because item(0) is then null.
	 */
	public String getFacebookInviteMessage(String node){
		String url = "http://config.example/appconf/"+getGameID()+"/share_return";
		System.out.println(url);
		String text = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turns off entity expansion and DOCTYPE declarations where the parser supports them. If
		// the feature is unsupported, the exception is ignored and parsing goes ahead.
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		HttpURLConnection conn = null;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			conn = (HttpURLConnection)new URL(url).openConnection();
			Document doc;
			// try-with-resources closes the stream before finally disconnects the connection.
			try (InputStream in = conn.getInputStream()) {
				doc = db.parse(in);
			}
			text = doc.getElementsByTagName(node).item(0).getTextContent();
			System.out.print(node+text);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}catch (NullPointerException e){
			e.printStackTrace();
			text = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return text;
	}
}
