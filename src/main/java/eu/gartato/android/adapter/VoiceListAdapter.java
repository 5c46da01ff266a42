/*
 * Fills one list row per Item: getView reuses or inflates the section's layout, then writes the
 * title and shows the price only for tracks not marked downloaded. On every call it reads the
 * current file name from CommonHelper's preference store to place the tick, so a change to that
 * preference shows on the next redraw.
 */
package eu.gartato.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.util.Item;

import java.util.List;

/**
 * The rows of one list section: the title, the price of a catalogue track ("Free" at 0), and a
 * tick on the downloaded track that is the current one. isVoiceList says which current track that
 * is: the voice (true, the voice list) or the mood (false, the mood list).
 */
public class VoiceListAdapter extends ArrayAdapter<Item> {
	/**
	 * The row resource, inflated only when the list has no recycled view to hand over.
	 */
	private int layout;
	private boolean isVoiceList;
	private CommonHelper commonHelper = new CommonHelper();

	public VoiceListAdapter(Context context, int layout, List<Item> items, boolean isVoiceList) {
		super(context, layout, items);
		this.layout = layout;
		this.isVoiceList = isVoiceList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps whatever the previous row set on it, so every view property below
		// is set on each call, not only after inflating.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		Item item = getItem(position);
		TextView txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
		TextView txtItemPrice = (TextView) convertView.findViewById(R.id.txtItemPrice);
		ImageView imgItemCurrent = (ImageView) convertView.findViewById(R.id.imgItemCurrent);
		txtItemTitle.setText(item.getTitle());
		// Rows marked downloaded come from the database, which never fills price, so the price is
		// parsed only for the other rows: "0" or "0.00" shows the free string, while "1.99" is
		// shown as given.
		if (item.isDownloadStatus()) {
			txtItemPrice.setVisibility(View.GONE);
		} else {
			txtItemPrice.setVisibility(View.VISIBLE);
			txtItemPrice.setText(Float.parseFloat(item.getPrice()) == 0 ? getContext().getString(R.string.free) : item.getPrice());
		}
		// The store answers "NA" for an unset key, so currentAudio is never null and equals is
		// safe; no downloaded row carries the tick until a track has been stored as current.
		String currentAudio = commonHelper.getCurrentAudioFromSharedPreference(getContext(),
				isVoiceList ? GartatoConfig.CURRENTAUDIO : GartatoConfig.MOODAUDIO);
		imgItemCurrent.setImageResource(R.drawable.right);
		// INVISIBLE keeps the tick's space, unlike GONE, so rows keep the same layout whether or
		// not they are the current one.
		imgItemCurrent.setVisibility(item.isDownloadStatus() && currentAudio.equals(item.getFileName()) ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}
}
