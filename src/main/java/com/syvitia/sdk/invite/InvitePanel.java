/*
 * Turns the invite templates for one country into tappable image buttons. The constructor loads
 * the elements through InviteParseFromXml, then adds one wrapper layout per element to the given
 * container, each holding a square image tagged with its element. A click passes that element to
 * the listener, so taps made before setListener are ignored.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InvitePanel implements OnClickListener {
	private OnInviteListener listener;
	private LinearLayout container;
	ArrayList<InviteElement> elements;
	private Context context;

	public InvitePanel(Context context, LinearLayout container, String country)
			throws ParserConfigurationException, SAXException, IOException {
		this.context = context;
		this.container = container;
		elements = InviteParseFromXml.initTemplates(context,country);
		setData(elements);
	}

	private void setData(ArrayList<InviteElement> elements) {
		for (InviteElement element : elements) {
			LinearLayout layout = new LinearLayout(context);
			// A weight of 1f gives each wrapper an equal share of the container along its
			// orientation.
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1f));
			layout.setGravity(Gravity.CENTER);

			ImageView view = new ImageView(context);
			// Width and height both use image_height, so every icon is square.
			view.setLayoutParams(new LayoutParams((int)(context.getResources()
					.getDimension(R.dimen.image_height)), (int) (context
							.getResources().getDimension(R.dimen.image_height))));
			view.setAdjustViewBounds(true);
			view.setScaleType(ScaleType.FIT_XY);
			view.setImageResource(element.iconRes);

			// The tag carries the element, so onClick finds it without a position lookup.
			view.setTag(element);
			view.setOnClickListener(this);
			layout.addView(view);
			container.addView(layout);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onInvite((InviteElement) v.getTag());
		}
	}

	public void setListener(OnInviteListener listener) {
		this.listener = listener;
	}

	public ArrayList<InviteElement> getElements() {
		return elements;
	}

}
