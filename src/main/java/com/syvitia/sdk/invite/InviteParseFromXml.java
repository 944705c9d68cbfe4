/*
 * Reads invite templates from an XML resource into InviteElement objects. The resource depends on
 * InviteManager's current invite id, and each Invite tag is kept or dropped by the country passed
 * in. Attributes are read by position, not by name. createBitmap separately decodes an image from
 * the app's assets.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteParseFromXml {

	/**
	 * Returns null when the asset is missing or decoding runs out of memory.
	 */
	public static Bitmap createBitmap(Context context, String imagePath) {
		Bitmap bitmap = null;
		AssetManager assetManager = context.getResources().getAssets();
		try (InputStream inputStream = assetManager.open(imagePath)) {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static ArrayList<InviteElement> initTemplates(Context context, String country)
			throws ParserConfigurationException, SAXException, IOException {
		System.out.println("inviteparseFromxml inviteid is "+InviteManager.getInstance().inviteId);
		XmlResourceParser xmlResourceParser;
		// Reads the shared InviteManager, so invite must set the id first. Id 0 selects invite and
		// any other id selects inviteoldfriends.
		if(InviteManager.getInstance().getInviteId() ==0)
			xmlResourceParser = context.getResources().getXml(R.xml.invite);
		else xmlResourceParser = context.getResources().getXml(R.xml.inviteoldfriends);
		ArrayList<InviteElement> elements = new ArrayList<InviteElement>();
		try {
			// Each pass handles the current event and then advances once. Skipped tags advance and
			// continue, so they also move forward exactly once.
			while (xmlResourceParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				InviteElement data = null;
				switch (xmlResourceParser.getEventType()) {
				case XmlPullParser.START_TAG:
					// Matches any tag name ending in Invite.
					if (xmlResourceParser.getName().endsWith("Invite")) {
						// Attribute order is fixed: 0 lists the included countries or ALL, 1 the
						// ignored countries, then enable, name, icon, package, action, type and
						// sdk at 2 to 8.
						String indicates = xmlResourceParser.getAttributeValue(0);
						String ignores = xmlResourceParser.getAttributeValue(1);
						// Example: indicates ALL with ignores CN drops country CN and keeps US.
						// Indicates US,GB keeps only US and GB, and the ignores list is not
						// consulted.
						if(!"ALL".equalsIgnoreCase(indicates)){
							if(!isIn(country,indicates.split(","))){
								xmlResourceParser.next();
								continue;
							}
						}else if(isIn(country,ignores.split(","))){
							xmlResourceParser.next();
							continue;
						}
						data = new InviteElement();
						data.enable = Boolean.parseBoolean(xmlResourceParser
								.getAttributeValue(2));
						data.name = xmlResourceParser.getAttributeValue(3);
						try {
							String iconName = xmlResourceParser.getAttributeValue(4);
							Class drawableClass = null;
							// Looks up the icon name as a field of the generated drawable class.
							// Any failure is printed and leaves iconRes at 0.
							drawableClass = Class.forName("com.syvitia.sdk.invite.R$drawable");
							Field f = drawableClass.getField(iconName);
							// The field is static, so the object argument to getInt is ignored.
							data.iconRes = f.getInt(f);
							System.out.println("data.iconRes="+data.iconRes);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						data.packageName = xmlResourceParser.getAttributeValue(5);
						data.action = xmlResourceParser.getAttributeValue(6);
						data.type = xmlResourceParser.getAttributeValue(7);
						data.sdk = xmlResourceParser.getAttributeValue(8);
					}
					break;
				}
				xmlResourceParser.next();
				// The element is added after the parser has advanced past its start tag.
				if (data != null) {
					elements.add(data);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// Closes the parser whether parsing finished or threw.
			xmlResourceParser.close();
		}

		return elements;
	}
	
	/**
	 * True only when value is non-empty and equals some entry, ignoring case. An empty country
	 * never matches.
	 */
	private static boolean isIn(String value, String[] source) {
		boolean result = false;
		if(source != null && source.length > 0 ){
			for (String entry : source) {
				if(!TextUtils.isEmpty(value) && value.equalsIgnoreCase(entry)){
					result =true;
				}
			}
			
			if(result){
				return true;
			}
		}
		return false;
	}
}
